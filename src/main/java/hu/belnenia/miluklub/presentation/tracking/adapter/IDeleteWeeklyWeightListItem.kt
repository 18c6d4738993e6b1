package hu.belnenia.miluklub.presentation.tracking.adapter

/**
 * Implemented by the screen that confirms and performs deletion of weekly weight rows.
 */
interface IDeleteWeeklyWeightListItem {

    /**
     * @param position [Int] index of the item that has been long tapped.
     * @param id [Long] ID of the weight.
     */
    fun onDeleteWeeklyWeightListItemRequested(position: Int, id: Long)

}
