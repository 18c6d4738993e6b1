/*
 * Screen contract for the fetus tracking page. It covers tabs, the three header states, an
 * expected birth date, the baby size, empty views and memory categories. Unlike the child screen,
 * it exposes the tab position and the child through getter and setter methods rather than
 * properties.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.BabySizeModel
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.MemoryCategoryModel
import java.util.ArrayList

interface ITrackingSymptomsFetusActivity : IBaseScreen {
    fun getTabPosition(): Int
    fun setTabPosition(position: Int)
    fun setupTabLayout()
    fun selectFirstTab()
    fun selectCorrectTab()
    fun setHeaderAuthorizedNotComplete(name:String)
    fun setHeaderAuthorizedSimple(name:String)
    fun setHeaderUnathorized()
    fun setupExpectedBirthDate()
    /**
     * A null size (no size model for the week) hides the size section.
     */
    fun setChildSize(size: BabySizeModel?)
    fun getChild(): ChildModel?
    fun setChild(child: ChildModel?)
    fun setEmptyViews()
    fun refreshMemoryCategories(memoryCategories: ArrayList<MemoryCategoryModel>)
    fun handleMemoryCategoriesResult(memoryCategories: ArrayList<MemoryCategoryModel>)
}
