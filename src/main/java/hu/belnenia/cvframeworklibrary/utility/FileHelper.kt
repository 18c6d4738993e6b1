package hu.belnenia.cvframeworklibrary.utility

import android.os.Environment

import java.io.File

object FileHelper {

    /**
     * The shared Downloads folder, or null when it cannot be reached.
     */
    val downloadFolder: File?
        get() = try {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        } catch (exception: Exception) {
            null
        }

    /**
     * Writes content into directory/subFolder/fileName. Returns the file, or null when writing fails.
     */
    fun create(content: String, fileName: String, directory: File, subFolder: String): File? {
        return try {
            val folder = File(directory, subFolder)
            folder.mkdirs()
            File(folder, fileName).apply { writeText(content) }
        } catch (exception: Exception) {
            CvLogger.log(null, exception)
            null
        }
    }
}
