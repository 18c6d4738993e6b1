/*
 * Screen contract for the child tracking page. It covers tabs, a header in three states
 * (authorized but not complete, authorized simple, unauthorized), empty views and a growth diary
 * section with listeners. It receives symptom diaries, a possibly null growth percentile result, a
 * list of last meals, a single meal summary and memory categories. It exposes the tab position,
 * the selected child and the children list as mutable properties.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.MealModel
import hu.belnenia.miluklub.stub.MemoryCategoryModel
import hu.belnenia.miluklub.stub.PercentileResultModel
import hu.belnenia.miluklub.stub.SymptomDiaryModel
import java.util.ArrayList

interface ITrackingSymptomsChildActivity : IBaseScreen {
    var tabPosition:Int
    fun setupTabLayout()
    fun selectFirstTab()
    fun selectFirstChildTab()
    fun selectCorrectTab()
    fun setHeaderAuthorizedNotComplete(name:String)
    fun setHeaderAuthorizedSimple(name:String)
    fun setHeaderUnathorized()
    fun setEmptyViews()
    fun scrollDown()
    fun setupGrowthDiaryListeners()
    fun addEmptyGrowthDiarySection()
    fun setSummarySectionVisibility(visibility:Int)
    fun handleSymptomDiaryResults(symptomDiaries:ArrayList<SymptomDiaryModel>)
    fun handleGrowthCalculatorResult(percentileResultModel: PercentileResultModel?)
    fun handleUnauthenticatedUse()
    fun handleLastMealResult(mealModelList: ArrayList<MealModel>)
    fun handleMealSummaryResult(mealSummary: MealModel)
    var child: ChildModel?
    var children: ArrayList<ChildModel>
    fun refreshMemoryCategories(memoryCategories: ArrayList<MemoryCategoryModel>)
    fun handleMemoryCategoriesResult(memoryCategories: ArrayList<MemoryCategoryModel>)
}
