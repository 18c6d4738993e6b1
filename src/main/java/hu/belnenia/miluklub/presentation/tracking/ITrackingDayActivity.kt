/*
 * Screen contract for a symptom diary day. It exposes the current diary, its SymptomDiaryType and
 * a nullable child id as mutable properties. It loads a diary and symptom categories, and handles
 * a possibly null diary found for a date together with a flag for saving afterwards.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.SymptomCategoryModel
import hu.belnenia.miluklub.stub.SymptomDiaryModel
import hu.belnenia.miluklub.stub.SymptomDiaryType
import java.util.ArrayList

interface ITrackingDayActivity : IBaseScreen {

    fun loadDiary(symptomDiary:SymptomDiaryModel)
    var symptomDiaryModel:SymptomDiaryModel?
    var type: SymptomDiaryType
    fun loadCategories(symptomCategories: ArrayList<SymptomCategoryModel>)
    var childId:Long?
    fun handleSymptomDiaryForDateResult(symptomDiaryResult: SymptomDiaryModel?, shouldSaveAfterwards: Boolean)
    fun handleSaveSequence()
}
