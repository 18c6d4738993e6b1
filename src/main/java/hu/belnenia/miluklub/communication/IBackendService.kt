/*
 * Declares the backend operations that BackendServiceDefinition satisfies with BackendService:
 * sign-in, profile, consents, children, articles, conversations and comments, diaries,
 * calculators, uploads and coupons. Each method returns its result directly rather than through a
 * callback or suspend function, so the caller waits for it. Results come as a Boolean, as an
 * unwrapped model or ArrayList, or as a retrofit Response whose status and body the caller must
 * inspect.
 */
package hu.belnenia.miluklub.communication

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.miluklub.stub.ArticleCategoryModel
import hu.belnenia.miluklub.stub.ArticleModel
import hu.belnenia.miluklub.stub.BabySizeModel
import hu.belnenia.miluklub.stub.BasicBodyModel
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.CommentModel
import hu.belnenia.miluklub.stub.ConsentModel
import hu.belnenia.miluklub.stub.ConsentType
import hu.belnenia.miluklub.stub.ConversationCategoryModel
import hu.belnenia.miluklub.stub.ConversationModel
import hu.belnenia.miluklub.stub.ConversationPreviewModel
import hu.belnenia.miluklub.stub.CouponModel
import hu.belnenia.miluklub.stub.EmailValidationModel
import hu.belnenia.miluklub.stub.FoodCategoryModel
import hu.belnenia.miluklub.stub.GrowthDiaryModel
import hu.belnenia.miluklub.stub.MealModel
import hu.belnenia.miluklub.stub.MemoryCategoryModel
import hu.belnenia.miluklub.stub.MemoryRelevantType
import hu.belnenia.miluklub.stub.PasswordModel
import hu.belnenia.miluklub.stub.PasswordRecoveryModel
import hu.belnenia.miluklub.stub.PasswordRecoveryRedeemModel
import hu.belnenia.miluklub.stub.PercentileResultModel
import hu.belnenia.miluklub.stub.PercentileType
import hu.belnenia.miluklub.stub.ProfileModel
import hu.belnenia.miluklub.stub.RegistrationModel
import hu.belnenia.miluklub.stub.SpecialistModel
import hu.belnenia.miluklub.stub.SymptomCategoryModel
import hu.belnenia.miluklub.stub.SymptomDiaryModel
import hu.belnenia.miluklub.stub.ThirdPartyAuthorizationModel
import hu.belnenia.miluklub.stub.ThirdPartyCredentialModel
import hu.belnenia.miluklub.stub.ThirdPartyRegistrationModel
import hu.belnenia.miluklub.stub.ThirdPartyType
import hu.belnenia.miluklub.stub.UserQuestionModel
import hu.belnenia.miluklub.stub.WeeklyWeightModel
import hu.belnenia.miluklub.stub.WeightCalculatorResultModel

import java.util.ArrayList

import okhttp3.MultipartBody

import retrofit2.Response

/**
 * No member has a body, so an implementation must supply all of them; an override inherits the
 * default argument values declared here and cannot restate them.
 */
interface IBackendService {

    @Throws(MobileAppException::class)
    fun login(email: String, password: String): Boolean

    /**
     * Takes no credentials, so whatever it signs in with must come from state held by the
     * implementation.
     */
    @Throws(MobileAppException::class)
    fun autoLogin(): Boolean

    @Throws(MobileAppException::class)
    fun register(registrationModel: RegistrationModel): Boolean

    /**
     * email and name are nullable, so implementations must cope with either missing;
     * thirdPartyType picks the provider separately from the model.
     */
    @Throws(MobileAppException::class)
    fun registerWithThirdPartyAccount(
        thirdPartyRegistrationModel: ThirdPartyRegistrationModel,
        thirdPartyType: ThirdPartyType,
        email: String?,
        name: String?
    ): Boolean

    @Throws(MobileAppException::class)
    fun requestPasswordRecovery(passwordRecoveryModel: PasswordRecoveryModel): Boolean

    @Throws(MobileAppException::class)
    fun redeemPassword(passwordRecoveryRedeemModel: PasswordRecoveryRedeemModel): Boolean

    @Throws(MobileAppException::class)
    fun requestNewEmailValidationCode(): Boolean

    @Throws(MobileAppException::class)
    fun sendEmailValidationCode(emailValidationModel: EmailValidationModel): Boolean

    /**
     * A null profile is a normal return, separate from a thrown exception, so callers need both
     * checks. showLoading here and elsewhere is only a flag handed to the implementation; this
     * interface does not define its effect.
     */
    @Throws(MobileAppException::class)
    fun getProfile(showLoading: Boolean): ProfileModel?

    @Throws(MobileAppException::class)
    fun editProfile(profile: ProfileModel, showLoading: Boolean): Boolean

    @Throws(MobileAppException::class)
    fun requestPasswordChange(passwordModel: PasswordModel): Boolean

    @Throws(MobileAppException::class)
    fun logout(): Boolean

    /**
     * Returns the retrofit Response itself, so callers should check isSuccessful() before using
     * body(), which retrofit leaves null on an unsuccessful status; the same holds for every
     * Response-returning method below.
     */
    @Throws(MobileAppException::class)
    fun getConsultantById(id: Long, showLoading: Boolean) : Response<SpecialistModel>

    @Throws(MobileAppException::class)
    fun getConsultants(showLoading: Boolean) : Response<ArrayList<SpecialistModel>>

    @Throws(MobileAppException::class)
    fun sendMessageToConsultant(userQuestionModel: UserQuestionModel, showLoading: Boolean) : Boolean

    /**
     * The list type is non-null, so having nothing to report must come back as an empty ArrayList;
     * the same holds for every bare ArrayList return here.
     */
    @Throws(MobileAppException::class)
    fun getUnreadConsent(showLoading: Boolean): ArrayList<ConsentModel>

    @Throws(MobileAppException::class)
    fun acceptConsent(consentType: ConsentType, showLoading: Boolean): Boolean

    @Throws(MobileAppException::class)
    fun getPublicConsents(consentType: ConsentType, showLoading: Boolean): ArrayList<ConsentModel>

    @Throws(MobileAppException::class)
    fun getChildren(showLoading: Boolean): ArrayList<ChildModel>

    /**
     * Nullable, unlike getChildren's list. getChild, editChild and removeChild take no showLoading
     * flag, whereas getChildren and addChildren do.
     */
    @Throws(MobileAppException::class)
    fun getChild(childId: Long): ChildModel?

    @Throws(MobileAppException::class)
    fun editChild(child: ChildModel): Boolean

    @Throws(MobileAppException::class)
    fun addChildren(children: ArrayList<ChildModel>, showLoading: Boolean): ArrayList<ChildModel>

    @Throws(MobileAppException::class)
    fun removeChild(childId: Long): Boolean

    @Throws(MobileAppException::class)
    fun getArticleCategories(depth: Int, showLoading: Boolean): ArrayList<ArticleCategoryModel>

    /**
     * parentId is nullable, and the signature leaves it to the implementation what a null parent
     * selects.
     */
    @Throws(MobileAppException::class)
    fun getArticleCategoriesByParentCategoryId(
        parentId: Long?,
        showLoading: Boolean
    ): ArrayList<ArticleCategoryModel>

    @Throws(MobileAppException::class)
    fun getArticleByUrl(url: String, showLoading: Boolean): ArticleModel?

    @Throws(MobileAppException::class)
    fun getArticlesWithPageNumberAndSize(
        pageNumber: Int, pageSize: Int, showLoading: Boolean
    ): Response<ArrayList<ArticleModel>>

    /**
     * pageNumber and pageSize are plain Ints here and in the other paged calls; whether pages
     * count from 0 or 1 is settled by the implementation, not here.
     */
    @Throws(MobileAppException::class)
    fun getArticlesWithCategoryIdPageNumberAndSize(
        pageNumber: Int, pageSize: Int, showLoading: Boolean, categoryId: Long?
    ): Response<ArrayList<ArticleModel>>

    @Throws(MobileAppException::class)
    fun getArticlesWithSearchStringPageNumberAndSize(
        pageNumber: Int, pageSize: Int, showLoading: Boolean, searchString: String
    ): Response<ArrayList<ArticleModel>>

    /**
     * The id is nullable here and in most conversation and comment calls, so null can reach the
     * implementation.
     */
    @Throws(MobileAppException::class)
    fun getConversationById(id: Long?, showLoading: Boolean): Response<ConversationModel>

    @Throws(MobileAppException::class)
    fun getConversationCategories(depth: Int, showLoading: Boolean): ArrayList<ConversationCategoryModel>

    @Throws(MobileAppException::class)
    fun getConversationCategoriesByParentCategoryId(
        parentId: Long?,
        showLoading: Boolean
    ): ArrayList<ConversationCategoryModel>

    @Throws(MobileAppException::class)
    fun getPopularConversationsWithPageNumberAndSize(
        pageNumber: Int,
        pageSize: Int,
        showLoading: Boolean
    ): Response<ArrayList<ConversationModel>>

    @Throws(MobileAppException::class)
    fun getRelevantConversationsWithPageNumberAndSize(
        pageNumber: Int, pageSize: Int, showLoading: Boolean
    ): Response<ArrayList<ConversationModel>>

    @Throws(MobileAppException::class)
    fun setConversationFavourite(id: Long?): Boolean

    @Throws(MobileAppException::class)
    fun getFavouriteConversationsWithPageNumberAndSize(
        pageNumber: Int, pageSize: Int, showLoading: Boolean
    ): Response<ArrayList<ConversationModel>>

    @Throws(MobileAppException::class)
    fun getCommentedConversationsWithPageNumberAndSize(
        pageNumber: Int, pageSize: Int, showLoading: Boolean
    ): Response<ArrayList<ConversationModel>>

    @Throws(MobileAppException::class)
    fun getConversationsWithCategoryIdPageNumberAndSize(
        pageNumber: Int, pageSize: Int, showLoading: Boolean, categoryId: Long?
    ): Response<ArrayList<ConversationModel>>

    /**
     * Comment calls address a comment by the pair (id, commentId); the name
     * postCommentWithConversationId ties id to the conversation. editComment below returns a
     * Response<CommentModel> rather than a Boolean.
     */
    @Throws(MobileAppException::class)
    fun getCommentById(id: Long?, commentId: Long?, showLoading: Boolean): CommentModel?

    @Throws(MobileAppException::class)
    fun editComment(
        id: Long?, commentId: Long?, commentModel: CommentModel, showLoading: Boolean
    ): Response<CommentModel>

    @Throws(MobileAppException::class)
    fun getCommentsByParentIdWithPageNumberAndSize(
        id: Long?, commentId: Long?, pageNumber: Int, pageSize: Int, showLoading: Boolean
    ): Response<ArrayList<CommentModel>>

    /**
     * Its parameters match getCommentsByParentIdWithPageNumberAndSize; only the Desc in the name
     * differs, so the method called sets the order.
     */
    @Throws(MobileAppException::class)
    fun getCommentsByParentIdWithPageNumberAndSizeDesc(
        id: Long?, commentId: Long?, pageNumber: Int, pageSize: Int, showLoading: Boolean
    ): Response<ArrayList<CommentModel>>

    /**
     * id is a non-null Long here, as both ids are in readComment, unlike the other comment calls.
     */
    @Throws(MobileAppException::class)
    fun postCommentWithConversationId(id: Long, commentModel: CommentModel): Boolean

    @Throws(MobileAppException::class)
    fun deleteComment(id: Long?, commentId: Long?): Boolean

    @Throws(MobileAppException::class)
    fun reportComment(id: Long?, commentId: Long?): Boolean

    @Throws(MobileAppException::class)
    fun readComment(id: Long, commentId: Long, showLoading: Boolean): Boolean

    @Throws(MobileAppException::class)
    fun likeComment(id: Long?, commentId: Long?): Boolean

    @Throws(MobileAppException::class)
    fun getConversationsPreview(showLoading: Boolean): Response<ArrayList<ConversationPreviewModel>>

    @Throws(MobileAppException::class)
    fun getConversationsWithSearchStringPageNumberAndSize(
        pageNumber: Int, pageSize: Int, showLoading: Boolean, searchString: String
    ): Response<ArrayList<ConversationModel>>

    @Throws(MobileAppException::class)
    fun getBasicBody(showLoading: Boolean): Response<BasicBodyModel>

    @Throws(MobileAppException::class)
    fun getBabySizeWithWeek(week: Int, showLoading: Boolean): Response<BabySizeModel>

    fun markArticleAsOpened(articleId: Long)

    @Throws(MobileAppException::class)
    fun markArticleAsRead(articleId: Long?, showLoading: Boolean): ArticleModel?

    @Throws(MobileAppException::class)
    fun getRelevantArticlesWithPageNumberAndSize(
        pageNumber: Int, pageSize: Int, showLoading: Boolean
    ): Response<ArrayList<ArticleModel>>

    @Throws(MobileAppException::class)
    fun getRelevantArticlesByChildIdWithPageNumberAndSize(
        childId: Long, pageNumber: Int, pageSize: Int, showLoading: Boolean
    ): Response<ArrayList<ArticleModel>>

    /**
     * date travels as a String here and in the other date-based calls, so its format is whatever
     * the implementation expects; the signature checks nothing.
     */
    @Throws(MobileAppException::class)
    fun getDailyMealsByDate(childId: Long, date: String, showLoading: Boolean): Response<ArrayList<MealModel>>

    @Throws(MobileAppException::class)
    fun getMealById(mealId: Long, childId: Long, showLoading: Boolean): Response<MealModel>

    @Throws(MobileAppException::class)
    fun deleteMeal(mealId: Long, childId: Long, showLoading: Boolean): Boolean

    /**
     * Every argument except childId and showLoading is nullable, so date, sequence, page and size
     * may all be left unset.
     */
    @Throws(MobileAppException::class)
    fun getMealsByChildIdWithPageAndSize(
        childId: Long,
        date: String?,
        sequence: Int?,
        page: Int?,
        size: Int?,
        showLoading: Boolean
    ): Response<ArrayList<MealModel>>

    @Throws(MobileAppException::class)
    fun uploadMealWithChildId(childId: Long, mealModel: MealModel): Boolean

    /**
     * filePart is an OkHttp MultipartBody.Part, so the caller builds the form part before calling.
     * deleteTemporaryImage below returns nothing, so its only failure signal is the exception.
     */
    @Throws(MobileAppException::class)
    fun uploadTemporaryImage(filePart: MultipartBody.Part): String?

    @Throws(MobileAppException::class)
    fun deleteTemporaryImage(filename: String)

    /**
     * month defaults to null, but page, size and showLoading after it have no defaults, so leaving
     * month out needs named arguments, e.g. getGrowthDiariesWithPageAndSize(childId = 5, page = 0,
     * size = 20, showLoading = false).
     */
    @Throws(MobileAppException::class)
    fun getGrowthDiariesWithPageAndSize(
        childId: Long,
        month: Int? = null,
        page: Int, size: Int,
        showLoading: Boolean
    ): Response<ArrayList<GrowthDiaryModel>>

    @Throws(MobileAppException::class)
    fun getGrowthDiaryWithoutPaging(childId: Long, showLoading: Boolean): Response<ArrayList<GrowthDiaryModel>>

    @Throws(MobileAppException::class)
    fun uploadGrowthDiaryModel(childId: Long, growthDiaryModel: GrowthDiaryModel, showLoading: Boolean): Boolean

    @Throws(MobileAppException::class)
    fun deleteGrowthDiaryById(id: Long, childId: Long, showLoading: Boolean): Boolean

    /**
     * retrofit yields a null body for Void, so callers can read only the status and headers;
     * uploadBasicBody returns the same type.
     */
    @Throws(MobileAppException::class)
    fun getGrowthDiariesById(id: Long, childId: Long): Response<Void>

    /**
     * The signature does not require startMonth ≤ endMonth; getWeightCalculatorByDomain takes the
     * same kind of range in weeks.
     */
    @Throws(MobileAppException::class)
    fun getGrowthCalculatorByDomain(
        childId: Long,
        startMonth: Int,
        endMonth: Int,
        type: PercentileType,
        showLoading: Boolean
    ): Response<PercentileResultModel>

    /**
     * week is optional and comes first, so getWeeklyWeightsWithoutPaging(showLoading = true)
     * leaves week null.
     */
    @Throws(MobileAppException::class)
    fun getWeeklyWeightsWithoutPaging(
        week: Int? = null,
        showLoading: Boolean
    ): Response<ArrayList<WeeklyWeightModel>>


    /**
     * page and size are nullable here, unlike the growth diary paging, and showLoading must be
     * named when week is left out.
     */
    @Throws(MobileAppException::class)
    fun getWeeklyWeightsWithPageAndSize(
        page: Int?,
        size: Int?,
        week: Int? = null,
        showLoading: Boolean
        ): Response<ArrayList<WeeklyWeightModel>>

    @Throws(MobileAppException::class)
    fun getWeeklyWeightsById(weeklyDiaryId: Long): Response<WeeklyWeightModel>

    @Throws(MobileAppException::class)
    fun deleteWeeklyWeightsById(weeklyWeightId: Long, showLoading: Boolean): Boolean

    @Throws(MobileAppException::class)
    fun getWeightCalculatorByDomain(startWeek: Int, endWeek: Int, showLoading: Boolean): Response<WeightCalculatorResultModel>

    @Throws(MobileAppException::class)
    fun uploadWeeklyWeightModel(weeklyDiaryModel: WeeklyWeightModel): Boolean

    @Throws(MobileAppException::class)
    fun uploadBasicBody(basicBodyModel: BasicBodyModel): Response<Void>

    @Throws(MobileAppException::class)
    fun uploadUltrasonography(): Response<String>

    /**
     * childId is a Long? across the symptom diary calls, so these accept null where the meal and
     * growth calls require a Long.
     */
    @Throws(MobileAppException::class)
    fun getTrackingSymptomDiariesById(
        id: Long,
        childId: Long?,
        showLoading: Boolean
    ): Response<SymptomDiaryModel>

    /**
     * childId sits between page and size, so positional calls must follow that order; named
     * arguments keep page and size from being swapped.
     */
    @Throws(MobileAppException::class)
    fun getTrackingSymptomDiariesWithPageAndSize(
        page: Int,
        childId: Long?,
        size: Int,
        showLoading: Boolean
        ): Response<ArrayList<SymptomDiaryModel>>

    @Throws(MobileAppException::class)
    fun getTrackingSymptomDiaryForDate(
        date: String,
        childId: Long?,
        showLoading: Boolean
        ): Response<ArrayList<SymptomDiaryModel>>

    @Throws(MobileAppException::class)
    fun getTrackingSymptomCategories(diaryType: Int?, showLoading: Boolean): Response<ArrayList<SymptomCategoryModel>>

    /**
     * The two birth date calculators differ in input, a date String or a childId, and neither
     * takes showLoading.
     */
    @Throws(MobileAppException::class)
    fun getTrackingBirthDateMenstruationCalculator(
        date: String
        ): Response<String>

    @Throws(MobileAppException::class)
    fun getTrackingBirthDateCalculator(
        childId: Long
        ): Response<String>

    @Throws(MobileAppException::class)
    fun uploadSymptomDiary(childId: Long?, symptomDiary: SymptomDiaryModel, showLoading: Boolean): Boolean

    @Throws(MobileAppException::class)
    fun deleteTrackingSymptomDiariesById(id: Long, childId: Long?, showLoading: Boolean): Boolean

    @Throws(MobileAppException::class)
    fun getMealsSummaryWithPageAndSize(childId: Long, page: Int?, size: Int?, showLoading: Boolean): Response<ArrayList<MealModel>>


    @Throws(MobileAppException::class)
    fun getMemoryCategories(
        relevantType: MemoryRelevantType,
        showLoading: Boolean
        ): Response<ArrayList<MemoryCategoryModel>>


    @Throws(MobileAppException::class)
    fun getFoodCategories(showLoading: Boolean): Response<ArrayList<FoodCategoryModel>>
    /**
     * Callers handle a null credential as well as the exception. getCoupons below takes no
     * arguments, not even showLoading.
     */
    @Throws(MobileAppException::class)
    fun authorizeThirdPartyAccount(thirdPartyAuthorizationModel: ThirdPartyAuthorizationModel) : ThirdPartyCredentialModel?

    @Throws(MobileAppException::class)
    fun getCoupons() : Response<ArrayList<CouponModel>>

    @Throws(MobileAppException::class)
    fun getCouponById(couponId: Long) : Response<CouponModel>
}
