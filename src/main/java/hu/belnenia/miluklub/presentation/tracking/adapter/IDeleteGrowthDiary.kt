package hu.belnenia.miluklub.presentation.tracking.adapter

/**
 * Implemented by the screen that confirms and performs deletion of growth diary rows.
 */
interface IDeleteGrowthDiary {

    /**
     * Dispatched when user wants to delete a growthDiary.
     *
     * @param position The item in the adapters list to delete.
     * @param id The ID of the diary.
     */
    fun onDeleteGrowthDiaryRequested(position: Int, id: Long)

}
