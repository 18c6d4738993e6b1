/*
 * Builds Glide requests that load remote or local images into views, picks article and
 * conversation image URLs by type, and handles camera photo files, EXIF rotation, downscaling and
 * saving to the MediaStore gallery. Every member sits on the companion object, so callers use them
 * statically and share its state. Remote loads prefix a relative image path with an endpoint read
 * from a system property and append a width query. createImageFile must run before
 * getCurrentPhotoPath or getCurrentPhotoUri, because in this code only it sets the two lateinit
 * fields those getters return.
 */
package hu.belnenia.miluklub.util

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView

import androidx.exifinterface.media.ExifInterface

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey

import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.cvframeworklibrary.utility.BitmapHelper
import hu.belnenia.miluklub.stub.ArticleImageType
import hu.belnenia.miluklub.stub.ArticleModel
import hu.belnenia.miluklub.stub.ConversationImageType
import hu.belnenia.miluklub.stub.ConversationModel

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.math.floor
import kotlin.math.sqrt

import org.koin.core.KoinComponent
import org.koin.core.inject

class ImageHelper {
    /**
     * The companion implements KoinComponent so the by inject() delegate below can resolve
     * dependencies without a constructor.
     */
    companion object: KoinComponent {
        /**
         * Set only by createImageFile; reading it or currentPhotoUri earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var currentPhotoPath: String
        lateinit var currentPhotoUri: Uri
        /**
         * The JvmName renames avoid a JVM signature clash with the getters Kotlin already
         * generates for the two public properties.
         */
        @JvmName("getCurrentPhotoPathFn") fun getCurrentPhotoPath() = currentPhotoPath
        @JvmName("getCurrentPhotoUriFn") fun getCurrentPhotoUri() = currentPhotoUri

        /**
         * Resolved lazily from Koin on first access, so a missing binding fails then rather than
         * when the class loads.
         */
        val preferences: IPreferences by inject()

        /**
         * Read once when the companion is initialised; changing the miluklub.imageUrl system
         * property afterwards does not affect built URLs.
         */
        private val MILUKLUB_IMAGE_DEV_ENDPOINT = System.getProperty("miluklub.imageUrl", "https://images.example/api/images/")
        /**
         * Timeout in milliseconds, 60 seconds, passed to all four Glide load requests in this
         * helper.
         */
        private const val MILUKLUB_IMAGE_LOADING_TIMEOUT = 60000

        /**
         * Both callbacks return false, so the event is not consumed and Glide's own target
         * handling runs as usual; the getter is renamed to avoid clashing with
         * getDefaultImageLoadingCallback.
         */
        @get:JvmName("defaultImageLoadingCallbackValue") val defaultImageLoadingCallback = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }
        }
        /**
         * May use this object for default glide functionality without setting an own listener
         */
        fun getDefaultImageLoadingCallback(): RequestListener<Drawable> {
            return defaultImageLoadingCallback
        }

        /**
         * Returns the URL of the first SQUARE image in list order; a null images list or no SQUARE
         * entry gives null.
         */
        fun getSquareImageUrlFromArticleModel(articleModel: ArticleModel): String? {
            articleModel.images?.forEach {
                if(it.type == ArticleImageType.SQUARE) {
                    return it.imageUrl
                }
            }
            return null
        }
        /**
         * Same first-match rule, for the MAIN type.
         */
        fun getMainImageUrlFromArticleModel(articleModel: ArticleModel): String? {
            articleModel.images?.forEach {
                if(it.type == ArticleImageType.MAIN) {
                    return it.imageUrl
                }
            }
            return null
        }
        /**
         * Same first-match lookup as for articles, but matched on imageType of the conversation
         * images.
         */
        fun getSquareImageUrlFromConversationModel(conversationModel: ConversationModel): String? {
            conversationModel.images?.forEach {
                if(it.imageType == ConversationImageType.SQUARE) {
                    return it.imageUrl
                }
            }
            return null
        }
        /**
         * Same lookup for the MAIN conversation image.
         */
        fun getMainImageUrlFromConversationModel(conversationModel: ConversationModel): String? {
            conversationModel.images?.forEach {
                if(it.imageType == ConversationImageType.MAIN) {
                    return it.imageUrl
                }
            }
            return null
        }


        /**
         * Loads a relative image path from the image endpoint at the requested width, caching both
         * the source data and the decoded result on disk; imageUrl is mixed into the cache key as
         * a signature.
         */
        fun loadImageUsingCacheInto(
            context: Context,
            imageUrl: String,
            imageView: ImageView?,
            placeHolderResId: Int,
            width: Int,
            imageLoadingCallBack: RequestListener<Drawable> = getDefaultImageLoadingCallback()
        ) {
            // For example imageUrl "a/b.jpg" and width 300 give the endpoint followed by
            // "a/b.jpg?width=300".
            val finalUrl = MILUKLUB_IMAGE_DEV_ENDPOINT + imageUrl + "?width=$width"

            // A null imageView makes the call a no-op, so no request starts and the callback never
            // fires.
            imageView?.let { iv ->
                Glide.with(context)
                    .load(finalUrl)
                    .listener(imageLoadingCallBack)
                    .placeholder(placeHolderResId)
                    .fallback(placeHolderResId)
                    .timeout(MILUKLUB_IMAGE_LOADING_TIMEOUT)
                    .signature(ObjectKey(imageUrl))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(iv)
            }
        }

        /**
         * Loads imageUrl exactly as given, without endpoint or width, and only from Glide's
         * caches; an uncached image makes the load fail and calls onLoadFailed instead of using
         * the network.
         */
        fun loadImageUsingOnlyCacheInto(
            context: Context,
            imageUrl: String,
            imageView: ImageView?,
            imageLoadingCallBack: RequestListener<Drawable> = getDefaultImageLoadingCallback()
        ) {
            imageView?.let { iv ->
                Glide.with(context)
                    .load(imageUrl)
                    .listener(imageLoadingCallBack)
                    .timeout(MILUKLUB_IMAGE_LOADING_TIMEOUT)
                    .signature(ObjectKey(imageUrl))
                    .onlyRetrieveFromCache(true)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(iv)
            }
        }

        /**
         * Load view with a local url using cache
         *
         * @param context current context
         * @param imageView target image view
         * @param placeHolderResId id of the image shown while loading
         * @param imageLoadingCallBack result callback, it has a default version just check if you want own
         */
        fun loadLocalImageUsingCacheInto(context: Context, uri: String, imageView: ImageView?, placeHolderResId: Int,
                                         imageLoadingCallBack: RequestListener<Drawable> = getDefaultImageLoadingCallback()) {
            // Used for local URIs: the uri string is both model and signature, and RESOURCE
            // caching stores only the decoded image, not a copy of the source.
            imageView?.let { iv ->
                Glide.with(context)
                    .load(uri)
                    .listener(imageLoadingCallBack)
                    .placeholder(placeHolderResId)
                    .fallback(placeHolderResId)
                    .timeout(MILUKLUB_IMAGE_LOADING_TIMEOUT)
                    .signature(ObjectKey(uri))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(iv)
            }
        }

        /**
         * Variant for recycled list items: the caller stores the item position in the view under
         * the tag key, and the listener compares it when the image arrives.
         */
        fun loadImageUsingCacheIntoAdapter(
            context: Context,
            imageUrl: String,
            imageView: ImageView?,
            placeHolderResId: Int,
            width: Int,
            tag: Int,
            position: Int
        ) {
            // Builds the URL the same way as loadImageUsingCacheInto.
            val finalUrl = MILUKLUB_IMAGE_DEV_ENDPOINT + imageUrl + "?width=$width"

            // The signature here is the ImageView object itself, so the cache key varies per view
            // instance rather than per imageUrl.
            imageView?.let { iv ->
                Glide.with(context)
                    .load(finalUrl)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Only set the drawable if the view still shows the same position
                            val viewPosition = iv.getTag(tag)

                            // Sets the drawable only when the view's tag still holds this
                            // position, for example tag 5 and position 5; either branch returns
                            // false, so Glide also delivers the resource to the target.
                            return if (viewPosition is Int && position == viewPosition) {
                                // Set our drawable
                                iv.setImageDrawable(resource)
                                false
                            } else {
                                false
                            }
                        }
                    })
                    .placeholder(placeHolderResId)
                    .fallback(placeHolderResId)
                    .timeout(MILUKLUB_IMAGE_LOADING_TIMEOUT)
                    .signature(ObjectKey(iv))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(iv)
            }
        }

        /**
         * Shrinks a bitmap whose pixel count (width times height) exceeds maxBytes, keeping its
         * aspect ratio; maxBytes is compared with pixels, not with bytes.
         */
        fun scaleBitmap(input: Bitmap, maxBytes: Long): Bitmap {
            val bitmapWidth = input.width
            val bitmapHeight = input.height
            val bitmapArea = bitmapWidth * bitmapHeight
            // At or below the limit the same instance is returned unchanged.
            if (bitmapArea <= maxBytes) {
                return input
            }
            // Scaling both sides by the square root scales the area by maxBytes/area: 4000x3000
            // (12,000,000) with maxBytes 3,000,000 gives ratio 0.5 and 2000x1500.
            val ratio = sqrt(maxBytes.toDouble() / bitmapArea.toDouble())
            // floor keeps the size at or below the limit, e.g. 1001 * 0.5 = 500.5 becomes 500.
            val scaledBitmapWidth = floor(bitmapWidth * ratio).toInt()
            val scaledBitmapHeight = floor(bitmapHeight * ratio).toInt()
            return BitmapHelper.scaleDownImageByWidthOrHeightIfNeeded(input, scaledBitmapWidth, scaledBitmapHeight)
        }

        /**
         * Helper function that creates a file to store a full size image and saves it's name and uri globally
         * @param context current context needed to get file path
         * @return a new File object representing our media file
         */
        @Throws(IOException::class)
        fun createImageFile(context: Context): File {
            // Names use second resolution, so two calls within the same second yield the same
            // path.
            val sdf = SimpleDateFormat("yyyyMMdd_HHmmss")
            val dateString = sdf.format(Date())
            // getExternalFilesDir can return null when shared storage is unavailable, which the !!
            // below turns into a NullPointerException.
            val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            if(!storageDir!!.exists()) {
                storageDir.mkdirs()
            }
            val imageFile = File("${storageDir.path}${File.separator}IMG_$dateString.jpg")
            // Both fields are overwritten on every call, so they describe only the most recently
            // created file.
            currentPhotoUri = Uri.fromFile(imageFile)
            currentPhotoPath = imageFile.absolutePath

            return imageFile
        }

        /**
         * Bitmap returned from the camera might be in wrong orientation, check exif for rotation
         * @param exif to be checked exif data
         * @param bitmapToRotate bitmap to rotate
         * @return: possibly rotated bitmap
         */
        fun checkExifDataAndRotateBitmapIfNeeded(exif: ExifInterface, bitmapToRotate: Bitmap): Bitmap {
            // A missing orientation tag defaults to normal; mirrored and transposed orientations
            // also fall to else and leave the bitmap untouched.
            return when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> BitmapHelper.rotateBitmap(bitmapToRotate, 90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> BitmapHelper.rotateBitmap(bitmapToRotate, 180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> BitmapHelper.rotateBitmap(bitmapToRotate, 270f)
                else -> bitmapToRotate
            }
        }

        /**
         * To save an Image to the android gallery, have to use this helper
         * @param context current context
         * @param bitmap: Bitmap contains the image
         * @param format: needed for saving
         * @param mimeType: type of the file
         * @param displayName: name of the file
         * @param pathToSaveTo: where to save
         * @return Uri to be used for further editing the image etc.
         */
        @Throws(IOException::class)
        fun saveImageToGallery(
            context: Context,
            bitmap: Bitmap,
            format: Bitmap.CompressFormat,
            mimeType: String,
            displayName: String,
            pathToSaveTo: String,
        ): Uri {

            // Store image in the expected subfolder
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                // RELATIVE_PATH exists only from Android Q; on older versions pathToSaveTo is not
                // stored in the record.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, pathToSaveTo)
                }
            }

            // Create a new MediaStore record and write the bitmap into it
            var uri: Uri? = null

            try {
                // If insert returns null the throw happens before assignment, so uri stays null
                // and the catch deletes nothing.
                uri = context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                ) ?: throw IOException("Failed to create new MediaStore record.")

                context.contentResolver.openOutputStream(uri)?.use {
                    // Quality 95 applies to lossy formats; a false return from compress becomes an
                    // IOException so the record gets cleaned up.
                    if (!bitmap.compress(format, 95, it)) {
                        throw IOException("Failed to save bitmap.")
                    }
                } ?: throw IOException("Failed to open output stream.")

                return uri

            } catch (e: Throwable) {
                // Any failure after the insert deletes the half-written record, then rethrows the
                // original exception.
                uri?.let { orphanUri ->
                    // Don't leave an orphan entry in the MediaStore
                    context.contentResolver.delete(orphanUri, null, null)
                }

                throw e
            }
        }


        /**
         * Get file path from urls but also handle if mediaStore is used
         *
         * Note: restricted storage disables this mechanism to get the real path of files!!
         */
        fun getFilePathFromContentURI(context: Context, contentUri: Uri?): String {
            // Reads the DATA column of the first row of the query result.
            val path: String
            var cursor: Cursor? = null
            try {
                val projection = arrayOf(MediaStore.Images.Media.DATA)
                // A null contentUri, or a null cursor from the resolver, fails here with a
                // NullPointerException.
                cursor = context.contentResolver.query(contentUri!!, projection, null, null, null)
                val columnIndex = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                path = cursor.getString(columnIndex)
            } finally {
                // The cursor is closed even when the lookup throws.
                if (cursor != null) {
                    cursor.close()
                }
            }
            return path
        }

    }
}
