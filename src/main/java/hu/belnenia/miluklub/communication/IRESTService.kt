/*
 * Declares the app's backend HTTP API for Retrofit, which generates an implementation whose
 * methods each build an unexecuted Call from the annotations. The verb and relative path come from
 * the method annotation, @Path values are substituted into the path, @Query values are appended to
 * the query string, and @Body objects are serialized by the converter the Retrofit instance was
 * built with. Nothing reaches the network until a caller executes or enqueues the returned Call,
 * and each Call can run only once. The interface holds no state, so any ordering between requests
 * is left to callers and the server.
 */
package hu.belnenia.miluklub.communication

import hu.belnenia.miluklub.stub.ArticleCategoryModel
import hu.belnenia.miluklub.stub.ArticleModel
import hu.belnenia.miluklub.stub.AuthorizationModel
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
import hu.belnenia.miluklub.stub.RefreshTokenModel
import hu.belnenia.miluklub.stub.RegistrationModel
import hu.belnenia.miluklub.stub.SiteType
import hu.belnenia.miluklub.stub.SpecialistModel
import hu.belnenia.miluklub.stub.SymptomCategoryModel
import hu.belnenia.miluklub.stub.SymptomDiaryModel
import hu.belnenia.miluklub.stub.ThirdPartyAuthorizationModel
import hu.belnenia.miluklub.stub.ThirdPartyCredentialModel
import hu.belnenia.miluklub.stub.ThirdPartyRegistrationModel
import hu.belnenia.miluklub.stub.UserQuestionModel
import hu.belnenia.miluklub.stub.WeeklyWeightModel
import hu.belnenia.miluklub.stub.WeightCalculatorResultModel

import java.util.ArrayList

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface IRESTService {
    /**
     * Exchanges a third-party sign-in payload for a ThirdPartyCredentialModel, the only onboarding
     * endpoint here whose response body is parsed.
     */
    @POST("onboarding/thirdparty/authorize")
    fun authorizeThirdPartyAccount(@Body thirdPartyAuthorizationModel: ThirdPartyAuthorizationModel): Call<ThirdPartyCredentialModel>

    /**
     * The result is Call<Void>, so the caller sees only the status code and headers and no
     * converter runs on the reply.
     */
    @POST("onboarding/login")
    fun login(@Body authorizationModel: AuthorizationModel): Call<Void>

    /**
     * Carries no body or parameters from this declaration.
     */
    @GET("onboarding/autologin")
    fun autoLogin(): Call<Void>

    @GET("onboarding/logout")
    fun logout(): Call<Void>

    @POST("onboarding/thirdparty/registrate")
    fun registerWithThirdPartyAccount(@Body thirdPartyRegistrationModel: ThirdPartyRegistrationModel): Call<Void>

    @POST("onboarding/registrate")
    fun register(@Body registerBody: RegistrationModel): Call<Void>

    /**
     * Posts a RefreshTokenModel, and like the other onboarding calls the reply body is dropped.
     */
    @POST("onboarding/token")
    fun requestAccessToken(@Body refreshTokenModel: RefreshTokenModel): Call<Void>

    /**
     * Shares its path with sendEmailValidationCode; only the verb and the missing body tell the
     * two requests apart.
     */
    @GET("onboarding/validation")
    fun requestEmailValidationCode(): Call<Void>

    @POST("onboarding/validation")
    fun sendEmailValidationCode(@Body emailValidationBody: EmailValidationModel): Call<Void>

    /**
     * Posted to the parent path of redeemPassword's endpoint; the two differ only in the path
     * suffix and the body type.
     */
    @POST("onboarding/passwordrecovery")
    fun requestPasswordRecovery(@Body passwordRecoveryModel: PasswordRecoveryModel): Call<Void>

    @POST("onboarding/passwordrecovery/redeem")
    fun redeemPassword(@Body passwordRecoveryRedeemModel: PasswordRecoveryRedeemModel): Call<Void>

    /**
     * Sent as PATCH, not POST or PUT, with a PasswordModel body.
     */
    @PATCH("onboarding/password")
    fun requestPasswordChange(@Body passwordModel: PasswordModel): Call<Void>


    // ---------------------------------- FORUM ----------------------------------------------------------------------------------

    @POST("forum/conversations/{id}/comments")
    fun postCommentWithConversationId(
            @Path("id")conversationId: Long?,
            @Body commentModel: CommentModel
    ): Call<Void>

    /**
     * Passing a null depth drops the key and produces a bare request to the categories path.
     */
    @GET("forum/conversations/categories")
    fun getConversationCategories(@Query("depth")depth: Int?): Call<ArrayList<ConversationCategoryModel>>

    /**
     * Same path as getConversationCategories but sends the key parentId; the knowledge-base
     * counterpart uses parentCategoryId, so the two are not interchangeable.
     */
    @GET("forum/conversations/categories")
    fun getConversationCategoriesWithParentCategoryId(@Query("parentId")
                                                      parentCategoryId: Long?): Call<ArrayList<ConversationCategoryModel>>
    /**
     * page and size are non-null Ints and always sent; for example, page 2 and size 20 give
     * forum/conversations/relevant?page=2&size=20.
     */
    @GET("forum/conversations/relevant")
    fun getRelevantConversationsWithPageNumberAndSize(@Query("page")
                                                      page: Int,
                                                      @Query("size")
                                                      size: Int): Call<ArrayList<ConversationModel>>

    /**
     * Same paging shape as the relevant list; only the last path segment differs.
     */
    @GET("forum/conversations/commented")
    fun getCommentedConversationsWithPageNumberAndSize(@Query("page")
                                                       page: Int,
                                                       @Query("size")
                                                       size: Int): Call<ArrayList<ConversationModel>>

    /**
     * Same paging shape again, with favourites as the last path segment.
     */
    @GET("forum/conversations/favourites")
    fun getFavouriteConversationsWithPageNumberAndSize(@Query("page")
                                                       page: Int,
                                                       @Query("size")
                                                       size: Int): Call<ArrayList<ConversationModel>>

    /**
     * Takes no paging and returns preview models rather than full ConversationModel objects.
     */
    @GET("forum/conversations/preview")
    fun getConversationsPreview(): Call<ArrayList<ConversationPreviewModel>>

    /**
     * A null categoryId is omitted, leaving only page and size on the forum/conversations request.
     */
    @GET("forum/conversations")
    fun getConversationsWithCategoryIdPageNumberAndSize(
            @Query("page")page: Int,
            @Query("size")size: Int,
            @Query("categoryId")categoryId: Long?
    ): Call<ArrayList<ConversationModel>>

    /**
     * searchString is always sent, and Retrofit percent-encodes it, so spaces and reserved
     * characters need no escaping by the caller.
     */
    @GET("forum/conversations")
    fun getConversationsWithSearchStringPageNumberAndSize(
            @Query("page")page: Int,
            @Query("size")size: Int,
            @Query("searchString")searchString: String
    ): Call<ArrayList<ConversationModel>>

    @GET("forum/conversations/{id}")
    fun getConversationById(
            @Path("id")conversationId: Long?
    ): Call<ConversationModel>

    /**
     * A PUT with no body; the id in the path is the only input.
     */
    @PUT("forum/conversations/{id}/favourites")
    fun setConversationFavourite(
            @Path("id") id: Long?
    ): Call<Void>

    /**
     * orderBy, page and size are always sent, while parentId is sent only when it is non-null.
     */
    @GET("forum/conversations/{id}/comments")
    fun getCommentsForConversationByIdWithPageNumberAndSize(
            @Path("id")conversationId: Long?,
            @Query("parentId")parentId: Long?,
            @Query("orderBy")orderBy: Int,
            @Query("page")page: Int,
            @Query("size")size: Int
    ): Call<ArrayList<CommentModel>>

    /**
     * Two path values fill {id} and {commentId}, and both must be non-null.
     */
    @GET("forum/conversations/{id}/comments/{commentId}/details")
    fun getCommentById(
            @Path("id")id: Long?,
            @Path("commentId")commentId: Long?
    ): Call<CommentModel>

    /**
     * Builds exactly the same request as getCommentsForConversationByIdWithPageNumberAndSize; the
     * ordering comes only from the orderBy value the caller passes.
     */
    @GET("forum/conversations/{id}/comments")
    fun getCommentsForConversationByIdWithPageNumberAndSizeDesc(
            @Path("id")conversationId: Long?,
            @Query("parentId")parentId: Long?,
            @Query("orderBy")orderBy: Int,
            @Query("page")page: Int,
            @Query("size")size: Int
    ): Call<ArrayList<CommentModel>>

    /**
     * The conversation id is part of the path, so a comment id alone cannot address the comment to
     * delete.
     */
    @DELETE("forum/conversations/{id}/comments/{commentId}")
    fun deleteComment(
            @Path("id")conversationId: Long?, @Path("commentId")commentId: Long?
    ): Call<Void>

    /**
     * A PATCH whose response body is parsed back into a CommentModel.
     */
    @PATCH("forum/conversations/{id}/comments/{commentId}")
    fun editComment(
            @Path("id")conversationId: Long?, @Path("commentId")commentId: Long?,
            @Body commentModel: CommentModel
    ): Call<CommentModel>


    /**
     * Like, read and report each PUT to a sub-path of the comment with no body; only the final
     * path segment differs.
     */
    @PUT("forum/conversations/{id}/comments/{commentId}/like")
    fun likeComment(
            @Path("id")conversationId: Long?, @Path("commentId")commentId: Long?
    ): Call<Void>

    /**
     * Same request shape as likeComment, ending in read.
     */
    @PUT("forum/conversations/{id}/comments/{commentId}/read")
    fun readComment(
            @Path("id")conversationId: Long?, @Path("commentId")commentId: Long?
    ): Call<Void>

    /**
     * Same request shape as likeComment, ending in report.
     */
    @PUT("forum/conversations/{id}/comments/{commentId}/report")
    fun reportComment(
            @Path("id")conversationId: Long?, @Path("commentId")commentId: Long?
    ): Call<Void>


    // ---------------------------- ARTICLES ----------------------------------------------------------------------------
    @GET("knowledgebase/articles/categories")
    fun getArticleCategories(
            @Query("site") site: SiteType,
            @Query("depth") depth: Int?
    ): Call<ArrayList<ArticleCategoryModel>>

    /**
     * Uses the key parentCategoryId, unlike the forum's parentId. The site enum is turned into a
     * query string by Retrofit's string conversion, which by default is toString().
     */
    @GET("knowledgebase/articles/categories")
    fun getArticleCategoriesWithParentCategoryId(
            @Query("site") site: SiteType,
            @Query("parentCategoryId") parentCategoryId: Long?
    ): Call<ArrayList<ArticleCategoryModel>>

    /**
     * site, page and size are all non-null and always present in the query.
     */
    @GET("knowledgebase/articles/relevant")
    fun getRelevantArticlesWithPageNumberAndSize(
            @Query("site") site: SiteType,
            @Query("page")page: Int,
            @Query("size")size: Int
    ): Call<ArrayList<ArticleModel>>

    /**
     * childId is a non-null Long, so this variant always adds childId to the relevant-articles
     * query.
     */
    @GET("knowledgebase/articles/relevant")
    fun getRelevantArticlesByChildIdWithPageNumberAndSize(
            @Query("site") site: SiteType,
            @Query("childId")childId: Long,
            @Query("page")page: Int,
            @Query("size")size: Int
    ): Call<ArrayList<ArticleModel>>

    /**
     * With a null categoryId, the request is identical to the one getArticlesWithPageNumberAndSize
     * builds.
     */
    @GET("knowledgebase/articles")
    fun getArticlesWithCategoryIdPageNumberAndSize(
            @Query("site") site: SiteType,
            @Query("page")page: Int,
            @Query("size")size: Int,
            @Query("categoryId")categoryId: Long?
    ): Call<ArrayList<ArticleModel>>

    /**
     * Plain paged listing; its query keys are a subset of those used by the two variants around
     * it.
     */
    @GET("knowledgebase/articles")
    fun getArticlesWithPageNumberAndSize(
            @Query("site") site: SiteType,
            @Query("page")page: Int,
            @Query("size")size: Int
    ): Call<ArrayList<ArticleModel>>

    /**
     * searchString is always sent and percent-encoded by Retrofit.
     */
    @GET("knowledgebase/articles")
    fun getArticlesWithSearchStringPageNumberAndSize(
            @Query("site") site: SiteType,
            @Query("page")page: Int,
            @Query("size")size: Int,
            @Query("searchString")searchString: String
    ): Call<ArrayList<ArticleModel>>

    /**
     * url is encoded into the path, so a value containing a slash is sent as %2F inside one
     * segment rather than as extra segments.
     */
    @GET("knowledgebase/articles/{url}")
    fun getArticleByUrl(
            @Path("url")url: String,
            @Query("site") site: SiteType
    ): Call<ArticleModel>

    /**
     * Unlike markArticleAsOpened, this PUT expects an ArticleModel in the response body.
     */
    @PUT("knowledgebase/articles/{id}/read")
    fun markArticleAsRead(@Path("id")id: Long?): Call<ArticleModel>

    /**
     * The response body is ignored, and a null id fails before any request is sent.
     */
    @PUT("knowledgebase/articles/{id}/opened")
    fun markArticleAsOpened(@Path("id")id: Long?): Call<Void>

    // ---------------------------- COUPONS ----------------------------------------------------------------------------

    @GET("brand/coupons")
    fun getCoupons(): Call<ArrayList<CouponModel>>

    /**
     * The id is a non-null Long, so the compiler rules out the null-path failure here.
     */
    @GET("brand/coupons/{id}")
    fun getCouponById(@Path("id")id: Long): Call<CouponModel>


    // -----------------------------COUNSELORS ------------------------------------------------------------------------

    @GET("brand/consulting/specialists")
    fun getConsultants(
            @Query("site") site: SiteType
    ): Call<ArrayList<SpecialistModel>>

    /**
     * The non-null id goes in the path and site goes in the query.
     */
    @GET("brand/consulting/specialists/{id}")
    fun getConsultantById(
            @Path("id")id: Long,
            @Query("site") site: SiteType
    ): Call<SpecialistModel>


    /**
     * site travels as a query parameter next to the converted question body.
     */
    @POST("brand/consulting/questions")
    fun sendMessageToConsultant(
            @Query("site")siteType: SiteType,
            @Body userQuestionModel: UserQuestionModel
    ): Call<Void>

    // ---------------------------- PROFILE-BABY ----------------------------------------------------------------------------

    @GET("profiles")
    fun getProfile(): Call<ProfileModel>

    /**
     * A PATCH with the full ProfileModel; the profile comes back in the response body.
     */
    @PATCH("profiles")
    fun editProfile(@Body profile: ProfileModel): Call<ProfileModel>

    @GET("profiles/children/{childId}")
    fun getChild(@Path("childId") childId: Long): Call<ChildModel>

    /**
     * childId in the path and the ChildModel body are separate inputs, and nothing here checks
     * that they describe the same child.
     */
    @PATCH("profiles/children/{childId}")
    fun editChild(
            @Path("childId")childId: Long,
            @Body child: ChildModel
    ): Call<ChildModel>

    @DELETE("profiles/children/{childId}")
    fun removeChild(@Path("childId") childId: Long): Call<Void>


    @GET("profiles/children")
    fun getChildren(): Call<ArrayList<ChildModel>>

    /**
     * Sends a list, so several children are created in one request, and a list of ChildModel comes
     * back.
     */
    @POST("profiles/children")
    fun addChildren(@Body children: ArrayList<ChildModel>): Call<ArrayList<ChildModel>>



    // ------------------------------- TRACKING -----------------------------------------------------------------------------------

    @GET("tracking/basicbody")
    fun getBasicBody(): Call<BasicBodyModel>


    /**
     * The PUT counterpart of the GET on the same path; only the status is returned.
     */
    @PUT("tracking/basicbody")
    fun uploadBasicBody(@Body basicBodyModel: BasicBodyModel): Call<Void>

    /**
     * week is a non-null Int and always sent.
     */
    @GET("tracking/babysizes")
    fun getBabySizeWithWeek(@Query("week") week: Int): Call<BabySizeModel>

    //@Tracking Calculator
    @GET("tracking/weightcalculator")
    fun getWeightCalculatorByDomain(
            @Query("startWeek") startWeek: Int,
            @Query("endweek") endWeek: Int
    ): Call<WeightCalculatorResultModel>

    //@Tracking Weekly weights
    @PUT("tracking/weeklyweights")
    fun uploadWeeklyWeightsWithPageAndSize(
            @Body weeklyWeightModel: WeeklyWeightModel
    ): Call<Void>

    /**
     * With a null week, this sends a bare GET to tracking/weeklyweights, the same request
     * getWeeklyWeightsWithPageAndSize makes when all its arguments are null.
     */
    @GET("tracking/weeklyweights")
    fun getWeeklyWeightsWithoutPaging(
            @Query("week")week: Int?
    ): Call<ArrayList<WeeklyWeightModel>>

    /**
     * Each of page, size and week is dropped on its own when null; for example, page 0, size null
     * and week 12 give ?page=0&week=12.
     */
    @GET("tracking/weeklyweights")
    fun getWeeklyWeightsWithPageAndSize(
            @Query("page")page: Int?,
            @Query("size")size: Int?,
            @Query("week")week: Int?
    ): Call<ArrayList<WeeklyWeightModel>>

    /**
     * The non-null Long id rules out the null-path failure.
     */
    @DELETE("tracking/weeklyweights/{id}")
    fun deleteWeeklyWeightsById(@Path("id")id: Long):Call<Void>


    @GET("tracking/weeklyweights/{id}")
    fun getWeeklyWeightsById(@Path("id")id: Long): Call<WeeklyWeightModel>


    /**
     * On every growth-diary endpoint, childId is a query key and never a path segment.
     */
    @PUT("tracking/growth/diaries")
    fun uploadGrowthDiary(
            @Query("childId")childId: Long,
            @Body growthDiaryModel: GrowthDiaryModel
    ): Call<Void>

    /**
     * Passing null month, page and size to getGrowthDiariesWithPageAndSize produces this same
     * request.
     */
    @GET("tracking/growth/diaries")
    fun getGrowthDiariesWithoutPaging(
            @Query("childId")childId: Long
    ): Call<ArrayList<GrowthDiaryModel>>

    @GET("tracking/growth/diaries")
    fun getGrowthDiariesWithPageAndSize(
            @Query("childId")childId: Long,
            @Query("month")month: Int?,
            @Query("page")page: Int?,
            @Query("size")size: Int?
    ): Call<ArrayList<GrowthDiaryModel>>

    /**
     * Needs both the diary id in the path and the childId in the query.
     */
    @DELETE("tracking/growth/diaries/{id}")
    fun deleteGrowthDiaryById(@Path("id")id: Long, @Query("childId")childId: Long): Call<Void>


    @GET("tracking/growth/diaries/{id}")
    fun getGrowthDiariesById(@Path("id")id: Long, @Query("childId")childId: Long): Call<Void>


    /**
     * All four values are non-null and always sent, and type goes through the same enum-to-string
     * conversion as SiteType.
     */
    @GET("tracking/growth/calculators")
    fun getGrowthCalculatorByDomain(
            @Query("childId")childId: Long,
            @Query("startMonth")startMonth: Int,
            @Query("endMonth")endMonth: Int,
            @Query("type")type: PercentileType
    ): Call<PercentileResultModel>

    // Same endpoint as uploadGrowthDiary, sent without a body
    @PUT("tracking/growth/diaries")
    fun uploadUltrasonography(): Call<String>


    /**
     * childId is nullable here; when it is null the key is left out of the query, but the diary
     * body is still sent.
     */
    @PUT("tracking/symptoms/diaries")
    fun uploadSymptomDiary(
            @Query("childId")childId: Long?,
            @Body symptomDiaryModel: SymptomDiaryModel
    ): Call<Void>


    /**
     * date is a caller-formatted String, so no date type or format is enforced here. Query keys
     * come out in parameter order, with page before childId.
     */
    @GET("tracking/symptoms/diaries")
    fun getTrackingSymptomDiaryByDate(
            @Query("page")    page: Int,
            @Query("childId") childId: Long?,
            @Query("size")    size: Int,
            @Query("date")    date: String
    ): Call<ArrayList<SymptomDiaryModel>>

    /**
     * Builds the same request as the by-date variant, without the date key.
     */
    @GET("tracking/symptoms/diaries")
    fun getTrackingSymptomDiariesWithPageAndSize(
            @Query("page") page: Int,
            @Query("childId") childId: Long?,
            @Query("size") size: Int
    ): Call<ArrayList<SymptomDiaryModel>>

    /**
     * The id must be non-null in the path, while a null childId is simply omitted.
     */
    @GET("tracking/symptoms/diaries/{id}")
    fun getTrackingSymptomDiariesById(
            @Path("id") id: Long,
            @Query("childId") childId: Long?
    ): Call<SymptomDiaryModel>

    @DELETE("tracking/symptoms/diaries/{id}")
    fun deleteTrackingSymptomDiariesById(
            @Path("id") id: Long,
            @Query("childId") childId: Long?
    ): Call<Void>


    /**
     * Sent under the all-lowercase key diarytype, and a null value omits it.
     */
    @GET("tracking/symptoms/categories")
    fun getTrackingSymptomCategories(@Query("diarytype") diaryType: Int?): Call<ArrayList<SymptomCategoryModel>>


    /**
     * The reply is read as a String, so the Retrofit instance needs a converter that can produce
     * String values.
     */
    @GET("tracking/birthdate/calculators/menstruation")
    fun getTrackingBirthDateMenstruationCalculator(@Query("date") date: String): Call<String>

    /**
     * Also returns a String and needs the same String-capable converter.
     */
    @GET("tracking/birthdate/calculators")
    fun getTrackingBirthDateCalculator(@Query("childId")childId: Long): Call<String>

//-------------------------------------CONSENTS------------------------------------------------------------------

    @GET("profiles/consents")
    fun getPublicConsents(@Query("consentType") consentType: ConsentType): Call<ArrayList<ConsentModel>>

    /**
     * Takes no parameters.
     */
    @GET("profiles/consents/unread")
    fun getUnreadConsent(): Call<ArrayList<ConsentModel>>

    /**
     * The body is a list of ConsentType values serialized by the configured converter, so several
     * consents can be accepted in one request.
     */
    @PUT("profiles/consents/accept")
    fun acceptConsent(
            @Body consentType: ArrayList<ConsentType>
    ): Call<Void>



    // ---------------------------------- MEAL TRACKING -----------------------------------------------------------------

    @GET("tracking/meals")
    fun getMealsByChildIdWithPageAndSize(
            @Query("childId") childId: Long,
            @Query("date")    date   : String?,
            @Query("sequence") sequence : Int?,
            @Query("page") page: Int?,
            @Query("size") size : Int?
    ):Call<ArrayList<MealModel>>

    /**
     * Leaves out the date and sequence keys that the plain meals listing takes.
     */
    @GET("tracking/meals/summary")
    fun getMealsSummaryWithPageAndSize(
            @Query("childId") childId: Long,
            @Query("page") page: Int?,
            @Query("size") size : Int?
    ):Call<ArrayList<MealModel>>



    /**
     * Both the path id and the childId query value are non-null Longs.
     */
    @GET("tracking/meals/{id}")
    fun getMealById(
            @Path("id") id: Long,
            @Query("childId") childId: Long
    ): Call<MealModel>

    /**
     * Same addressing as getMealById, sent as DELETE.
     */
    @DELETE("tracking/meals/{id}")
    fun deleteMealById(
            @Path("id") id: Long,
            @Query("childId") childId: Long
    ): Call<Void>


    /**
     * The saved meal comes back as a MealModel, unlike the growth, symptom and weekly-weight
     * uploads, which return Void.
     */
    @PUT("tracking/meals")
    fun uploadMealWithChildId(
            @Query("childId")   childId     : Long,
            @Body               mealModel   : MealModel
    ):Call<MealModel>


    @Multipart
    @PUT("images/temp")
    fun uploadTemporaryImage (
            @Part image: MultipartBody.Part
    ): Call<String>

    /**
     * url is path-encoded, so it must be a bare value; any slash in it would become %2F.
     */
    @DELETE("images/{url}/temp")
    fun deleteTemporaryImage(@Path("url") url : String):Call<Void>


    /**
     * Same path as getMealsByChildIdWithPageAndSize, but here date is required and there is no
     * sequence key.
     */
    @GET("tracking/meals")
    fun getDailyMealsByDate(
            @Query("childId")   childId : Long,
            @Query("date")      date : String,
            @Query("page")      page : Int?,
            @Query("size")      size : Int?
    ):Call<ArrayList<MealModel>>

    /**
     * The non-null enum is always sent, under the key relevantType.
     */
    @GET("tracking/memories/categories")
    fun getMemoryCategories(@Query("relevantType") memoryRelevantType: MemoryRelevantType):Call<ArrayList<MemoryCategoryModel>>

    /**
     * Takes no parameters and no paging.
     */
    @GET("tracking/foods/categories")
    fun getFoodCategories():Call<ArrayList<FoodCategoryModel>>
}
