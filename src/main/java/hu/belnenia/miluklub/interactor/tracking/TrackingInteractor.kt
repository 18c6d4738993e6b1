package hu.belnenia.miluklub.interactor.tracking

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.miluklub.events.EventBasicBodyModelUploadSuccess
import hu.belnenia.miluklub.events.EventDeleteGrowthDiarySuccess
import hu.belnenia.miluklub.events.EventDeleteMealSuccess
import hu.belnenia.miluklub.events.EventDeleteSymptomDiarySuccess
import hu.belnenia.miluklub.events.EventDeleteWeeklyWeightListItemSuccess
import hu.belnenia.miluklub.events.EventGetBasicBodyModelSuccess
import hu.belnenia.miluklub.events.EventGetDailyMealsSuccess
import hu.belnenia.miluklub.events.EventGetFetusSizeSuccess
import hu.belnenia.miluklub.events.EventGetFoodCategoriesSuccess
import hu.belnenia.miluklub.events.EventGetGrowthCalculatorResultSuccess
import hu.belnenia.miluklub.events.EventGetGrowthDiariesSuccess
import hu.belnenia.miluklub.events.EventGetGrowthDiariesWithoutPagingSuccess
import hu.belnenia.miluklub.events.EventGetGrowthDiaryByMonthSuccess
import hu.belnenia.miluklub.events.EventGetLastMealSuccess
import hu.belnenia.miluklub.events.EventGetMealByIdSuccess
import hu.belnenia.miluklub.events.EventGetMealListSuccess
import hu.belnenia.miluklub.events.EventGetMealSummariesSuccess
import hu.belnenia.miluklub.events.EventGetMealSummarySuccess
import hu.belnenia.miluklub.events.EventGetMemoryCategoriesSuccess
import hu.belnenia.miluklub.events.EventGetSymptomsCategoriesSuccess
import hu.belnenia.miluklub.events.EventGetSymptomsDiarySuccess
import hu.belnenia.miluklub.events.EventGetTrackingSymptomsDiaryForDateSuccess
import hu.belnenia.miluklub.events.EventGetTrackingSymptomsDiarySuccess
import hu.belnenia.miluklub.events.EventGetTrackingWeeklyWeightByWeekSuccess
import hu.belnenia.miluklub.events.EventGetTrackingWeeklyWeightsSuccess
import hu.belnenia.miluklub.events.EventGetTrackingWeeklyWeightsWithoutPagingSuccess
import hu.belnenia.miluklub.events.EventGetWeightCalculatorResultSuccess
import hu.belnenia.miluklub.events.EventGrowthDiaryUploadSuccess
import hu.belnenia.miluklub.events.EventSaveSymptomDiarySuccess
import hu.belnenia.miluklub.events.EventUploadMealSuccess
import hu.belnenia.miluklub.events.EventWeeklyWeightUploadSuccess
import hu.belnenia.miluklub.interactor.base.BaseInteractor
import hu.belnenia.miluklub.stub.BasicBodyModel
import hu.belnenia.miluklub.stub.GrowthDiaryModel
import hu.belnenia.miluklub.stub.MealModel
import hu.belnenia.miluklub.stub.MemoryCategoryModel
import hu.belnenia.miluklub.stub.MemoryRelevantType
import hu.belnenia.miluklub.stub.PercentileType
import hu.belnenia.miluklub.stub.SymptomDiaryModel
import hu.belnenia.miluklub.stub.SymptomDiaryType
import hu.belnenia.miluklub.stub.WeeklyWeightModel

/**
 * Interactor for tracking data
 *
 */
class TrackingInteractor: BaseInteractor(), ITrackingInteractor {

    /**
     * Not read or written by any method of this class; its value is kept for whoever holds the
     * interactor.
     */
    override var selectedPercentileType : PercentileType? = null

    /**
     * Page counters start at 1, so the first paged request asks for page 1; each paged fetch
     * advances its own counter after a page has been posted.
     */
    override var currentSymptomDiaryPage: Int = 1
    override var symptomDiaries: ArrayList<SymptomDiaryModel> = arrayListOf()

    override var currentWeeklyWeightPage: Int = 1
    override var weeklyWeights: ArrayList<WeeklyWeightModel> = arrayListOf()

    override var currentGrowthDiaryPage: Int = 1
    override var growthDiaries: ArrayList<GrowthDiaryModel> = arrayListOf()

    override var mealSummaries: ArrayList<MealModel> = arrayListOf()
    override var currentMealSummaryPage: Int = 1

    override var memoryCategories: ArrayList<MemoryCategoryModel> = arrayListOf()

    /**
     * Retrieve list of symptom categories
     *
     * @param diaryType Type of the symptom diary
     */
    override fun getTrackingSymptomCategories(diaryType: SymptomDiaryType, showLoader: Boolean) {
        try {
            // The enum's ordinal is sent as the diary type, so reordering or inserting
            // SymptomDiaryType constants changes the number the server receives.
            val response = backendService.getTrackingSymptomCategories(diaryType.ordinal, showLoader)
            // Only MobileAppException is caught. A null body makes !! throw a
            // NullPointerException, which reaches the caller instead of being posted.
            eventBus.post(EventGetSymptomsCategoriesSuccess(response.body()!!))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve a symptom diary by id
     *
     * @param id Id of the symptom diary
     */
    override fun getTrackingSymptomDiaryById(id: Long, childId: Long?, showLoader: Boolean) {
        try {
            val response = backendService.getTrackingSymptomDiariesById(id, childId, showLoader)
            eventBus.post(EventGetSymptomsDiarySuccess(response.body()!!))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Save symptom diary
     *
     * @param data Symptom diary for upload
     */
    override fun saveSymptomDiary(childId: Long?, data: SymptomDiaryModel, showLoader: Boolean) {
        try {
            val isUploadSucceed = backendService.uploadSymptomDiary(childId, data, showLoader)
            // A false result posts nothing, so subscribers receive neither a success event nor an
            // error.
            if (isUploadSucceed) eventBus.post(EventSaveSymptomDiarySuccess())
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Get user's symptom diary by page and size
     */
    override fun getTrackingSymptomDiariesWithPaging(childId: Long?, showLoader: Boolean) {
        try {
            // Fetches the page held in currentSymptomDiaryPage with 10 entries per page.
            val response = backendService.getTrackingSymptomDiariesWithPageAndSize(currentSymptomDiaryPage, childId, 10, showLoader)
            val symptomDiaries = response.body()
            // The x-content-count header is parsed as an Int and posted as the count. If the
            // header is missing, count!! throws; if it is not a number, toInt() throws. Neither
            // exception is a MobileAppException.
            val count = response.raw().header("x-content-count")?.toInt()
            eventBus.post(EventGetTrackingSymptomsDiarySuccess(symptomDiaries!!, count!!))
            // The counter advances only after the event is posted, so a call that throws never
            // advances it.
            currentSymptomDiaryPage++
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve the first four symptom diaries
     */
    override fun getTopTrackingSymptomDiaries(childId: Long?, showLoader: Boolean) {
        try {
            // Always page 1 with size 4. The shared page counter is neither read nor changed, yet
            // this posts the same success event type as the paged fetch.
            val response = backendService.getTrackingSymptomDiariesWithPageAndSize(1, childId, 4, showLoader)
            val symptomDiaries = response.body()
            val count = response.raw().header("x-content-count")?.toInt()
            eventBus.post(EventGetTrackingSymptomsDiarySuccess(symptomDiaries!!, count!!))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Delete symptom diary entry by id
     *
     * @param id Id of the symptom diary entry
     */
    override fun deleteSymptomDiaryById(id: Long, childId: Long?, position: Int?, shouldSaveAfterwards: Boolean?, showLoader: Boolean) {
        try {
            val isDeleteSucceed = backendService.deleteTrackingSymptomDiariesById(id, childId, showLoader)
            if (isDeleteSucceed) eventBus.post(EventDeleteSymptomDiarySuccess(position, shouldSaveAfterwards))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve symptom diary for selected date
     *
     * @param date Date of the symptom diary
     */
    override fun getTrackingSymptomDiaryForDate(date: String, childId: Long?, shouldSaveAfterwards: Boolean, showLoader: Boolean) {
        try {
            // A null body fails the cast with an exception that this catch does not handle.
            val symptomDiary = backendService.getTrackingSymptomDiaryForDate(date, childId, showLoader).body() as ArrayList<SymptomDiaryModel>
            // Only the first entry for the date is used. An empty list posts the event with null,
            // and shouldSaveAfterwards is passed through unchanged either way.
            if (symptomDiary.isEmpty()) eventBus.post(EventGetTrackingSymptomsDiaryForDateSuccess(null, shouldSaveAfterwards))
            else eventBus.post(EventGetTrackingSymptomsDiaryForDateSuccess(symptomDiary[0], shouldSaveAfterwards))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Upload/save basic body model
     */
    override fun uploadBasicBodyModel(bbm: BasicBodyModel) {
        try {
            // The result of uploadBasicBody is not checked, so success is posted whenever no
            // MobileAppException is thrown.
            backendService.uploadBasicBody(bbm)
            eventBus.post(EventBasicBodyModelUploadSuccess())
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve basic body model
     */
    override fun getBasicBodyModel(showLoader: Boolean) {
        try {
            val response = backendService.getBasicBody(showLoader)
            // The body may be null and is passed to the event without a check.
            eventBus.post(EventGetBasicBodyModelSuccess(response.body()))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve weekly weights using page and size params
     */
    override fun getTrackingWeeklyWeightsWithPaging(showLoader: Boolean) {
        try {
            // Page size is 15. The week filter used by getTrackingWeeklyWeightListItemByWeek is
            // left out here by naming showLoading.
            val response = backendService.getWeeklyWeightsWithPageAndSize(currentWeeklyWeightPage, 15, showLoading = showLoader)
            val weeklyWeights = response.body() as ArrayList<WeeklyWeightModel>
            // As in the other paged fetches, a missing x-content-count header makes count!! throw
            // outside the MobileAppException catch.
            val count = response.raw().header("x-content-count")?.toInt()
            eventBus.post(EventGetTrackingWeeklyWeightsSuccess(weeklyWeights, count!!))
            // The counter advances only after posting, so a failed page is asked for again.
            currentWeeklyWeightPage++
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve all weekly weights at once
     */
    override fun getTrackingWeeklyWeightsWithoutPaging(showLoader: Boolean) {
        try {
            val response = backendService.getWeeklyWeightsWithoutPaging(showLoading = showLoader)
            val weeklyWeights = response.body() as ArrayList<WeeklyWeightModel>
            // Even the unpaged fetch requires the count header. Without it, count!! throws.
            val count = response.raw().header("x-content-count")?.toInt()
            eventBus.post(EventGetTrackingWeeklyWeightsWithoutPagingSuccess(weeklyWeights, count!!))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve weekly weight list item by week
     *
     * @param week Week of the weekly weight list item
     */
    override fun getTrackingWeeklyWeightListItemByWeek(week: Int, shouldSaveAfterwards: Boolean, showLoader: Boolean) {
        try {
            // Page 1, size 1, with the week as the third argument, so at most one entry for that
            // week comes back. An empty list posts null.
            val weeklyWeight = backendService.getWeeklyWeightsWithPageAndSize(1, 1, week, showLoader).body() as ArrayList<WeeklyWeightModel>
            if (weeklyWeight.isEmpty()) eventBus.post(EventGetTrackingWeeklyWeightByWeekSuccess(null, shouldSaveAfterwards))
            else eventBus.post(EventGetTrackingWeeklyWeightByWeekSuccess(weeklyWeight[0], shouldSaveAfterwards))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Uploads the weekly weight of the user
     *
     * @param wwm Weekly weight for upload
     */
    override fun uploadWeeklyWeightModel(wwm: WeeklyWeightModel) {
        try {
            val isUploadSucceed = backendService.uploadWeeklyWeightModel(wwm)
            // The posted event carries the same wwm instance that was uploaded. A false result
            // posts nothing.
            if (isUploadSucceed) eventBus.post(EventWeeklyWeightUploadSuccess(wwm))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Delete weekly weight entry by id
     *
     * @param id Id of the weekly weight entry
     */
    override fun deleteWeeklyWeightListItemById(id: Long, position: Int?, shouldSaveAfterwards: Boolean, showLoader: Boolean) {
        try {
            val isDeleteSucceed = backendService.deleteWeeklyWeightsById(id, showLoader)
            // A false result posts nothing. The position is passed through for the subscriber.
            if (isDeleteSucceed) eventBus.post(EventDeleteWeeklyWeightListItemSuccess(position, shouldSaveAfterwards))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve weight calculator data by domain
     *
     * @param startWeek Week to start weight data from
     * @param endWeek Week to end weight data
     */
    override fun getWeightCalculatorByDomain(startWeek: Int, endWeek: Int, showLoader: Boolean) {
        try {
            val response = backendService.getWeightCalculatorByDomain(startWeek, endWeek, showLoader)
            eventBus.post(EventGetWeightCalculatorResultSuccess(response.body()))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve growth diary
     */
    override fun getGrowthDiaries(childId: Long?, showLoader: Boolean) {
        try {
            // A null childId throws at childId!! before any request is made.
            val response = backendService.getGrowthDiaryWithoutPaging(childId!!, showLoader)
            // Unlike the paged fetches, a missing count header falls back to 0 here instead of
            // throwing.
            val count = response.raw().header("x-content-count")?.toInt() ?: 0
            eventBus.post(EventGetGrowthDiariesWithoutPagingSuccess(response.body()!!, count))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve growth diaries using page and size params
     */
    override fun getGrowthDiariesWithPaging(childId: Long, month: Int?, showLoader: Boolean) {
        try {
            // A null month is passed on as-is. Page size is 15, and currentGrowthDiaryPage selects
            // the page.
            val response = backendService.getGrowthDiariesWithPageAndSize(childId, month,currentGrowthDiaryPage, 15, showLoader)
            val count = response.raw().header("x-content-count")?.toInt()
            eventBus.post(EventGetGrowthDiariesSuccess(response.body()!!, count!!))
            // The counter advances only after posting, so a failed page is asked for again.
            currentGrowthDiaryPage++
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Uploads the growth diary (development table) entry of the user
     *
     * @param growthDiaryModel Growth diary for upload
     */
    override fun uploadGrowthDiaryModel(childId: Long, growthDiaryModel: GrowthDiaryModel, showLoader: Boolean) {
        try {
            val isUploadSucceed = backendService.uploadGrowthDiaryModel(childId, growthDiaryModel, showLoader)
            if (isUploadSucceed) eventBus.post(EventGrowthDiaryUploadSuccess())
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Delete growth diary (development table) entry by id
     *
     * @param id Id of the growth diary table entry
     */
    override fun deleteGrowthDiaryById(id: Long, childId: Long, position: Int?, shouldSaveAfterwards: Boolean, showLoader: Boolean) {
        try {
            val isDeleteSucceed = backendService.deleteGrowthDiaryById(id, childId, showLoader)
            if (isDeleteSucceed) eventBus.post(EventDeleteGrowthDiarySuccess(position, shouldSaveAfterwards))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve growth calculator data by domain
     *
     * @param startMonth Month to start growth data from
     * @param endMonth Month to end growth data
     * @param type Type of the growth calculator data
     */
    override fun getGrowthCalculatorByDomain(childId: Long, startMonth: Int, endMonth: Int, type: PercentileType, showLoader: Boolean) {
        try {
            val response = backendService.getGrowthCalculatorByDomain(childId, startMonth, endMonth, type, showLoader)
            eventBus.post(EventGetGrowthCalculatorResultSuccess(response.body()))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve growth diary list item by month
     *
     * @param month Month of the growth diary
     */
    override fun getGrowthDiaryByMonth(childId: Long, month: Int,  shouldSaveAfterwards: Boolean, showLoader: Boolean) {
        try {
            // Page 1, size 1, filtered by month, yields at most one entry. An empty list posts the
            // event with null.
            val growthDiary = backendService.getGrowthDiariesWithPageAndSize(childId, month, 1, 1, showLoader).body() as ArrayList<GrowthDiaryModel>
            if (growthDiary.isEmpty()) eventBus.post(EventGetGrowthDiaryByMonthSuccess(null, shouldSaveAfterwards))
            else eventBus.post(EventGetGrowthDiaryByMonthSuccess(growthDiary[0], shouldSaveAfterwards))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve list of memory categories
     */
    override fun getMemoryCategories(relevantType: MemoryRelevantType, showLoader: Boolean) {
        try {
            val response = backendService.getMemoryCategories(relevantType, showLoader).body() as ArrayList<MemoryCategoryModel>
            // Stored before posting, so a subscriber reading memoryCategories already sees the new
            // list. The event carries this same list instance.
            memoryCategories = response
            eventBus.post(EventGetMemoryCategoriesSuccess(memoryCategories))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve summary of meals
     */
    override fun getMealSummariesWithPaging(childId: Long, showLoader: Boolean) {
        try {
            // Page size is 10, and currentMealSummaryPage selects the page.
            val response = backendService.getMealsSummaryWithPageAndSize(childId, currentMealSummaryPage, 10, showLoader)
            val mealSummaries = response.body()
            val count = response.raw().header("x-content-count")?.toInt()
            eventBus.post(EventGetMealSummariesSuccess(mealSummaries!!, count!!))
            // The counter advances only after posting, so a failed page is asked for again.
            currentMealSummaryPage++
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve list of food categories
     */
    override fun getFoodCategories(showLoader: Boolean) {
        try {
            val response = backendService.getFoodCategories(showLoader)
            // An unsuccessful response posts nothing, neither a success event nor an error.
            if (response.isSuccessful) eventBus.post(EventGetFoodCategoriesSuccess(response.body()!!))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Uploads the meal of the user
     *
     * @param mealModel Meal for upload
     */
    override fun uploadMealWithChildId(id: Long, mealModel: MealModel) {
        try {
            val isUploadSucceed = backendService.uploadMealWithChildId(id, mealModel)
            // The posted event carries the same mealModel instance that was uploaded. A false
            // result posts nothing.
            if (isUploadSucceed) eventBus.post(EventUploadMealSuccess(mealModel))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve a meal by id
     *
     * @param id Id of the meal
     */
    override fun getMealById(id: Long, childId: Long, showLoader: Boolean) {
        try {
            val response = backendService.getMealById(id, childId, showLoader)
            // An unsuccessful response posts nothing. A successful one with a null body throws at
            // !!.
            if (response.isSuccessful) eventBus.post(EventGetMealByIdSuccess(response.body()!!))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve meals by page and size, optionally filtered by date and sequence
     */
    override fun getMealsByChildIdWithPageAndSize(childId: Long, date: String?, sequence: Int?, page: Int?, size: Int?, shouldSaveAfterwards: Boolean, showLoader: Boolean) {
        try {
            val response = backendService.getMealsByChildIdWithPageAndSize(childId, date, sequence, page, size, showLoader)
            // All filters and paging values may be null and are forwarded unchanged. The body is
            // posted without a null check.
            if (response.isSuccessful) eventBus.post(EventGetMealListSuccess(response.body(), shouldSaveAfterwards))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve meals for daily list
     *
     * @param date Date of the meal
     */
    override fun getDailyMealsByDate(childId: Long, date: String, showLoader: Boolean) {
        try {
            val response = backendService.getDailyMealsByDate(childId, date, showLoader)
            // A null body throws at !! outside the MobileAppException catch.
            eventBus.post(EventGetDailyMealsSuccess(response.body()!!))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve the newest meal
     */
    override fun getLastMeal(childId: Long, showLoader: Boolean) {
        try {
            // Page 1, size 1, with no date or sequence filter, so at most one meal is returned.
            val response = backendService.getMealsByChildIdWithPageAndSize(childId, date = null, sequence = null, page = 1, size = 1, showLoading = showLoader)
            // When the body is null, null itself is handed to post instead of an event.
            if (response.isSuccessful) eventBus.post(if (response.body() == null) null else EventGetLastMealSuccess(response.body()!!))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Delete meal by id
     *
     * @param id Id of the meal
     */
    override fun deleteMeal(id: Long, childId: Long, position: Int, shouldSaveAfterwards: Boolean, showLoader: Boolean) {
        try {
            val isDeleteSucceed = backendService.deleteMeal(id, childId, showLoader)
            // A false result posts nothing. The position is passed through for the subscriber.
            if (isDeleteSucceed) eventBus.post(EventDeleteMealSuccess(position, shouldSaveAfterwards))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve list of meals' summary
     */
    override fun getMealSummary(childId: Long, showLoader: Boolean) {
        try {
            // Reuses the paged summary endpoint with page 1 and size 1. The counter is left
            // untouched.
            val response = backendService.getMealsSummaryWithPageAndSize(childId, page = 1, size = 1, showLoading = showLoader)
            // When the body is null, null itself is handed to post instead of an event.
            if (response.isSuccessful) eventBus.post(if (response.body() == null) null else EventGetMealSummarySuccess(response.body()!!))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    /**
     * Retrieve the size of the fetus based on the week of the pregnancy
     *
     * @param weeks Week of the pregnancy to retrieve baby size info
     */
    override fun getFetusSize(weeks: Int, showLoader: Boolean) {
        try {
            val response = backendService.getBabySizeWithWeek(weeks, showLoader)
            // An unsuccessful response posts nothing. The body may be null and is passed on
            // without a check.
            if (response.isSuccessful) eventBus.post(EventGetFetusSizeSuccess(response.body()))
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }
}
