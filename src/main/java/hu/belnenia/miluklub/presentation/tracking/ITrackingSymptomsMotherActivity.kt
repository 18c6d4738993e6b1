/*
 * Screen contract for the mother tracking page. It covers tabs including a second tab, the three
 * header states and scrolling down. It handles a possibly null weight calculator result, a
 * possibly null basic body model, weekly weights with a separate content count, symptom diaries,
 * unauthenticated use and handleExtras.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.BasicBodyModel
import hu.belnenia.miluklub.stub.SymptomDiaryModel
import hu.belnenia.miluklub.stub.WeeklyWeightModel
import hu.belnenia.miluklub.stub.WeightCalculatorResultModel
import java.util.ArrayList

interface ITrackingSymptomsMotherActivity : IBaseScreen {
    fun setupTabLayout()
    fun selectFirstTab()
    fun selectFirstChildTab()
    fun selectSecondTab()
    fun setHeaderAuthorizedNotComplete(name:String)
    fun setHeaderAuthorizedSimple(name:String)
    fun setHeaderUnathorized()
    fun scrollDown()
    fun handleWeightCalculatorResult(weightCalculatorResultModel: WeightCalculatorResultModel?)
    fun handleUnauthenticatedUse()
    fun handleBasicBodyResults(bodyModel: BasicBodyModel?)
    fun handleWeeklyWeightsResult(weeklyWeights: ArrayList<WeeklyWeightModel>, contentCount: Int)
    fun handleSymptomDiaryResults(symptomDiaries: ArrayList<SymptomDiaryModel>)
    fun handleExtras()
}
