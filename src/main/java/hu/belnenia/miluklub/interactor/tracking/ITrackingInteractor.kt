/*
 * Declares the tracking operations for symptom diaries, weekly weights, body data, fetus size,
 * growth diaries, meals, memory categories and percentile calculators, along with the shared
 * lists, page counters and percentile selection an implementation keeps. Every operation returns
 * Unit, so a caller gets no result from the call itself; results have to reach it another way,
 * such as through the list properties below. Most operations take a showLoader flag.
 * uploadBasicBodyModel, uploadWeeklyWeightModel and uploadMealWithChildId do not. Several lookups
 * and deletes also take shouldSaveAfterwards, which asks for a follow-up save once the lookup or
 * delete is done.
 */
package hu.belnenia.miluklub.interactor.tracking

import hu.belnenia.miluklub.stub.BasicBodyModel
import hu.belnenia.miluklub.stub.GrowthDiaryModel
import hu.belnenia.miluklub.stub.MealModel
import hu.belnenia.miluklub.stub.MemoryCategoryModel
import hu.belnenia.miluklub.stub.MemoryRelevantType
import hu.belnenia.miluklub.stub.PercentileType
import hu.belnenia.miluklub.stub.SymptomDiaryModel
import hu.belnenia.miluklub.stub.SymptomDiaryType
import hu.belnenia.miluklub.stub.WeeklyWeightModel

import java.util.ArrayList

interface ITrackingInteractor {

    fun getTopTrackingSymptomDiaries(childId: Long?, showLoader: Boolean)

    fun getTrackingSymptomDiariesWithPaging(childId: Long?, showLoader: Boolean)

    fun getTrackingSymptomDiaryById(id: Long, childId: Long?, showLoader: Boolean)

    /**
     * The diary is looked up by a date string, and shouldSaveAfterwards ties this lookup to a
     * later save.
     */
    fun getTrackingSymptomDiaryForDate(date: String, childId: Long?, shouldSaveAfterwards: Boolean, showLoader: Boolean)

    fun saveSymptomDiary(childId: Long?, data: SymptomDiaryModel, showLoader: Boolean)

    /**
     * shouldSaveAfterwards is a nullable Boolean that defaults to null, unlike the other delete
     * methods, whose flag is a plain Boolean defaulting to false. Implementations must therefore
     * treat null as its own case.
     */
    fun deleteSymptomDiaryById(id: Long, childId: Long?, position: Int?, shouldSaveAfterwards: Boolean? = null, showLoader: Boolean)

    fun getTrackingSymptomCategories(diaryType: SymptomDiaryType, showLoader: Boolean)

    fun getTrackingWeeklyWeightsWithPaging(showLoader: Boolean)

    fun getTrackingWeeklyWeightsWithoutPaging(showLoader: Boolean)

    fun getTrackingWeeklyWeightListItemByWeek(week: Int, shouldSaveAfterwards: Boolean, showLoader: Boolean)

    /**
     * position defaults to null and shouldSaveAfterwards to false, so a caller can pass only id
     * and showLoader.
     */
    fun deleteWeeklyWeightListItemById(id: Long, position: Int? = null, shouldSaveAfterwards: Boolean = false, showLoader: Boolean)

    fun getBasicBodyModel(showLoader: Boolean)

    fun uploadBasicBodyModel(bbm: BasicBodyModel)

    fun uploadWeeklyWeightModel(wwm: WeeklyWeightModel)

    fun getFetusSize(weeks: Int, showLoader: Boolean)

    fun getGrowthDiaryByMonth(childId: Long, month: Int, shouldSaveAfterwards: Boolean, showLoader: Boolean)

    fun getGrowthDiaries(childId: Long?, showLoader: Boolean)

    fun getGrowthDiariesWithPaging(childId: Long, month: Int? = null, showLoader: Boolean)

    fun uploadGrowthDiaryModel(childId: Long, growthDiaryModel: GrowthDiaryModel, showLoader: Boolean)

    fun getMealById(id: Long, childId: Long, showLoader: Boolean)

    fun getLastMeal(childId: Long, showLoader: Boolean)

    fun getDailyMealsByDate(childId: Long, date: String, showLoader: Boolean)

    fun uploadMealWithChildId(id: Long, mealModel: MealModel)

    /**
     * date, sequence, page and size are all nullable with no default, so callers must pass them
     * explicitly, even as null.
     */
    fun getMealsByChildIdWithPageAndSize(childId: Long, date: String?, sequence: Int?, page: Int?, size: Int?, shouldSaveAfterwards: Boolean = false, showLoader: Boolean)

    fun getMealSummary(childId: Long, showLoader: Boolean)
    fun getMealSummariesWithPaging(childId: Long, showLoader: Boolean)
    fun getFoodCategories(showLoader: Boolean)

    fun deleteMeal(id: Long, childId: Long, position: Int, shouldSaveAfterwards: Boolean = false, showLoader: Boolean)

    fun getMemoryCategories(relevantType: MemoryRelevantType, showLoader: Boolean)

    fun deleteGrowthDiaryById(
            id: Long,
            childId: Long,
            position: Int? = null,
            shouldSaveAfterwards: Boolean = false,
            showLoader: Boolean
    )

    fun getWeightCalculatorByDomain(
            startWeek: Int,
            endWeek: Int,
            showLoader: Boolean
    )

    fun getGrowthCalculatorByDomain(
            childId: Long,
            startMonth: Int,
            endMonth: Int,
            type: PercentileType,
            showLoader: Boolean
    )

    /**
     * The list properties are mutable vars, so both the implementation and its callers may replace
     * or change the same list.
     */
    var growthDiaries: ArrayList<GrowthDiaryModel>

    var weeklyWeights: ArrayList<WeeklyWeightModel>

    var memoryCategories: ArrayList<MemoryCategoryModel>

    var symptomDiaries: ArrayList<SymptomDiaryModel>

    var mealSummaries: ArrayList<MealModel>

    /**
     * One page counter per paged list. A paged fetch such as getTrackingSymptomDiariesWithPaging
     * is the natural owner of its matching counter.
     */
    var currentSymptomDiaryPage: Int
    var currentWeeklyWeightPage: Int
    var currentGrowthDiaryPage: Int
    var currentMealSummaryPage: Int

    /**
     * Null means no percentile type has been selected yet.
     */
    var selectedPercentileType: PercentileType?
}
