/*
 * Presenter contract for loading daily meals and deleting one by id, child, list position and
 * loader flag.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface ITrackingChildDailyMealsListPresenter : IBasePresenter {

    fun loadDailyMeals()
    fun deleteDailyMeal(id: Long, childId: Long, position: Int, showLoader: Boolean)
}
