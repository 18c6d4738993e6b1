package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.BabySizeModel
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.MemoryCategoryModel
import java.util.ArrayList

interface ITrackingSymptomsFetusActivity : IBaseScreen {
    var tabPosition:Int
    fun setupTabLayout()
    fun selectFirstTab()
    fun selectCorrectTab()
    fun setHeaderAuthorizedNotComplete(name:String)
    fun setHeaderAuthorizedSimple(name:String)
    fun setHeaderUnathorized()
    fun setupExpectedBirthDate()
    /**
     * Non-null, so the screen is only called when a size model exists.
     */
    fun setChildSize(size: BabySizeModel)
    var child: ChildModel?
    fun setEmptyViews()
    fun refreshMemoryCategories(memoryCategories: ArrayList<MemoryCategoryModel>)
    fun handleMemoryCategoriesResult(memoryCategories: ArrayList<MemoryCategoryModel>)
}
