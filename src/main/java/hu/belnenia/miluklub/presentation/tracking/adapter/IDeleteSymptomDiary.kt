package hu.belnenia.miluklub.presentation.tracking.adapter

/**
 * Implemented by the screen that confirms and performs deletion of symptom diary rows.
 */
interface IDeleteSymptomDiary {

    /**
     * Delete the diary at the given position in the adapter's list.
     *
     * @param position The 0-based index of the item in the adapter's list to be deleted
     * @param id The id of the diary
     */
    fun onDiaryDeleteRequested(position: Int, id: Long)

}
