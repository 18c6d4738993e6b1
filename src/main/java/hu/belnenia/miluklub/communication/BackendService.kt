/*
 * Wraps the app's backend REST endpoints in blocking methods that either return a result or throw.
 * Each method builds a call on the lazily created Retrofit service and runs it through execute or
 * executeUsingRefreshToken. It then checks the status with isResponseSuccess and turns a failure
 * into the exception from getResponseError, or into a keyed exception from clientExceptionBuilder
 * for statuses with their own meaning. executeUsingRefreshToken is the shared path for signed-in
 * calls: it posts loader show and hide events, and on a 401 it trades the stored refresh token for
 * new tokens and replays the call once. Sign-in style methods store the tokens from a successful
 * response, and logout or a refused refresh deletes them.
 */
package hu.belnenia.miluklub.communication

import hu.belnenia.cvframeworklibrary.communication.CvBackendService
import hu.belnenia.cvframeworklibrary.communication.event.EventHideLoader
import hu.belnenia.cvframeworklibrary.communication.event.EventShowLoader
import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.miluklub.exceptions.InvalidUserException
import hu.belnenia.miluklub.interactor.clientsession.ClientExceptionBuilder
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
import hu.belnenia.miluklub.stub.ThirdPartyType
import hu.belnenia.miluklub.stub.UserQuestionModel
import hu.belnenia.miluklub.stub.WeeklyWeightModel
import hu.belnenia.miluklub.stub.WeightCalculatorResultModel
import java.net.HttpURLConnection
import okhttp3.MultipartBody
import org.koin.core.inject
import retrofit2.Call
import retrofit2.Response

/**
 * Implements IBackendService by calling helpers it does not declare itself: execute,
 * isResponseSuccess, getResponseError, getResponseObject, the token save and delete methods,
 * preferences and eventBus. Every public method has the same outcome shape. On success it yields
 * true, a decoded body, an empty list, null or the whole Response. Any other status ends in a
 * thrown exception, so callers never receive a failed response from these methods.
 */
class BackendService : CvBackendService(), IBackendService {
    /**
     * Created on first access and then reused, since Kotlin's lazy holds one instance. The base
     * address comes from the system property miluklub.serverUrl when it is set, otherwise from the
     * default given here. The property must therefore be set before the first backend call,
     * because later changes are never read.
     */
    private val service by lazy {
        buildRetrofitForService(System.getProperty("miluklub.serverUrl", "https://club-backend.example/api/")).create(IRESTService::class.java)
    }

    /**
     * Koin resolves the builder on first use. The builder turns key strings such as
     * USER_EXISTS_WITH_CREDENTIAL, INVALID_CODE or NOT_VERIFIED_USER into the exceptions this
     * class throws for statuses that get a specific meaning.
     */
    private val clientExceptionBuilder: ClientExceptionBuilder by inject()


    /**
     * Uses plain execute, so a 401 here goes straight to getResponseError with no refresh attempt.
     * The 409 check runs before the success check, so a conflict always ends as
     * USER_EXISTS_WITH_CREDENTIAL and never as the generic error. On success both tokens in the
     * response are stored, and the authenticated calls that follow use them.
     */
    override fun register(registrationModel: RegistrationModel): Boolean {
        val serviceResponse = execute(service.register(registrationModel))
        return if (serviceResponse.code() == HttpURLConnection.HTTP_CONFLICT)
            throw clientExceptionBuilder.build("USER_EXISTS_WITH_CREDENTIAL")
        else {
            if (isResponseSuccess(serviceResponse)) {
                saveAuthToken(serviceResponse)
                saveRefreshToken(serviceResponse)
                true
            } else {
                throw getResponseError(serviceResponse)
            }
        }
    }

    /**
     * Runs through executeUsingRefreshToken, so an expired access token is refreshed and the
     * request replayed before the checks below run. Only the final response's status is examined.
     * A 409 on that response is mapped to INVALID_CODE, and any other failing status becomes the
     * generic error.
     */
    override fun sendEmailValidationCode(emailValidationModel: EmailValidationModel): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(service.sendEmailValidationCode(emailValidationModel))
        return if (serviceResponse.code() == HttpURLConnection.HTTP_CONFLICT) {
            throw clientExceptionBuilder.build("INVALID_CODE")
        } else {
            if (isResponseSuccess(serviceResponse)) {
                true
            } else {
                throw getResponseError(serviceResponse)
            }
        }
    }

    /**
     * Has three outcomes. A 409 throws InvalidUserException. A success with a body returns the
     * decoded ThirdPartyCredentialModel and leaves stored tokens untouched. A success with an
     * empty body is treated as a completed sign-in: both tokens and the
     * PREF_KEY_WAS_LOGGED_IN_USER flag are saved and null is returned. A null result therefore
     * means the session is already stored, while a non-null model means it is not.
     */
    override fun authorizeThirdPartyAccount(thirdPartyAuthorizationModel: ThirdPartyAuthorizationModel): ThirdPartyCredentialModel? {
        val serviceResponse = execute(service.authorizeThirdPartyAccount(thirdPartyAuthorizationModel))

        // A 409 carries the third-party identity in InvalidUserException. Only Apple's request
        // has a credential model; for the others e-mail and name stay null.
        return if (serviceResponse.code() == HttpURLConnection.HTTP_CONFLICT) {
            // type!! means a request model without a type fails with a NullPointerException on
            // this path, instead of producing the InvalidUserException.
            throw InvalidUserException(
                thirdPartyAuthorizationModel.type!!,
                thirdPartyAuthorizationModel.thirdPartyCredentialModel?.email,
                thirdPartyAuthorizationModel.thirdPartyCredentialModel?.givenName
            )
        } else {
            if (isResponseSuccess(serviceResponse)) {
                // The inner return leaves the method directly with the decoded model or null, so
                // the value of the outer expression is never used on this branch.
                return if (serviceResponse.body() != null) {
                    getResponseObject(serviceResponse)
                } else {
                    saveAuthToken(serviceResponse)
                    saveRefreshToken(serviceResponse)
                    preferences.saveBool("PREF_KEY_WAS_LOGGED_IN_USER", true)
                    null
                }
            } else {
                throw getResponseError(serviceResponse)
            }
        }
    }

    /**
     * For a 409, the identity placed in InvalidUserException comes from the caller's
     * thirdPartyType, email and name arguments, not from the registration model. A success stores
     * both tokens from the response and returns true.
     */
    override fun registerWithThirdPartyAccount(
        thirdPartyRegistrationModel: ThirdPartyRegistrationModel,
        thirdPartyType: ThirdPartyType,
        email: String?,
        name: String?
    ): Boolean {
        val serviceResponse =
            execute(service.registerWithThirdPartyAccount(thirdPartyRegistrationModel))

        return if (serviceResponse.code() == HttpURLConnection.HTTP_CONFLICT) {
            throw InvalidUserException(
                thirdPartyType,
                email,
                name
            )
        } else {
            if (isResponseSuccess(serviceResponse)) {
                saveAuthToken(serviceResponse)
                saveRefreshToken(serviceResponse)
                true
            } else {
                throw getResponseError(serviceResponse)
            }
        }
    }

    /**
     * The credentials go in a fresh AuthorizationModel and are sent with plain execute, so a 401
     * is reported through getResponseError without any token refresh.
     */
    override fun login(email: String, password: String): Boolean {
        val model = AuthorizationModel().apply {
            this.email = email
            this.password = password
        }
        val serviceResponse = execute(service.login(model))
        // 211: logged in, but the user is not verified yet
        if (isResponseSuccess(serviceResponse, 211)) {
            // Tokens and the logged-in flag are stored before the 211 check. A 211 response
            // therefore leaves both tokens and PREF_KEY_WAS_LOGGED_IN_USER saved, and only then
            // throws NOT_VERIFIED_USER, so the caller keeps the session even while handling that
            // exception.
            saveAuthToken(serviceResponse)
            saveRefreshToken(serviceResponse)
            preferences.saveBool("PREF_KEY_WAS_LOGGED_IN_USER", true)
            return if (serviceResponse.code() == 211) {
                throw clientExceptionBuilder.build("NOT_VERIFIED_USER")
            } else {
                true
            }
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Uses plain execute. Unlike most calls in this class, a 401 does not trigger a refresh and
     * replay; it becomes the generic error.
     */
    override fun requestNewEmailValidationCode(): Boolean {
        val serviceResponse = execute(service.requestEmailValidationCode())
        return if (isResponseSuccess(serviceResponse)) {
            true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Restores a session from stored tokens through the refresh path, so an expired access token
     * is first exchanged with the refresh token. As in login, a 211 still passes the success
     * check: tokens are saved and then NOT_VERIFIED_USER is thrown. A response that has neither a
     * success status nor 211 throws the generic error.
     */
    override fun autoLogin(): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(
                call = service.autoLogin(),
                coveredErrorCodes = *intArrayOf(
                    211
                )
            )
        return if (isResponseSuccess(serviceResponse, 211)) {
            saveAuthToken(serviceResponse)
            saveRefreshToken(serviceResponse)
            if (serviceResponse.code() == 211) {
                throw clientExceptionBuilder.build("NOT_VERIFIED_USER")
            }
            true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * A successful change stores the tokens returned with it, refresh token first and then auth
     * token, so the calls that follow use the new pair.
     */
    override fun requestPasswordChange(passwordModel: PasswordModel): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(
                service.requestPasswordChange(passwordModel)
            )
        return if (isResponseSuccess(serviceResponse)) {
            saveRefreshToken(serviceResponse)
            saveAuthToken(serviceResponse)
            true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Plain execute, so there is no refresh on 401. When the request succeeds, any tokens in the
     * response are passed to the same save methods that sign-in uses.
     */
    override fun requestPasswordRecovery(passwordRecoveryModel: PasswordRecoveryModel): Boolean {
        val serviceResponse = execute(service.requestPasswordRecovery(passwordRecoveryModel))
        return if (isResponseSuccess(serviceResponse)) {
            saveAuthToken(serviceResponse)
            saveRefreshToken(serviceResponse)
            true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * The success check runs before the 409 check, so INVALID_TOKEN is thrown only for a 409 that
     * isResponseSuccess rejects. Every other failing status goes through getResponseError.
     */
    override fun redeemPassword(passwordRecoveryRedeemModel: PasswordRecoveryRedeemModel): Boolean {
        val serviceResponse = execute(service.redeemPassword(passwordRecoveryRedeemModel))
        return if (isResponseSuccess(serviceResponse)) {
            saveAuthToken(serviceResponse)
            saveRefreshToken(serviceResponse)
            true
        } else if (serviceResponse.code() == HttpURLConnection.HTTP_CONFLICT) {
            throw clientExceptionBuilder.build("INVALID_TOKEN")
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * The consent type is sent as given. A successful empty body becomes an empty list, so callers
     * can iterate the result without a null check. showLoader is handed to
     * executeUsingRefreshToken, which posts the loader events only when it is true.
     */
    override fun getPublicConsents(
        consentType: ConsentType,
        showLoader: Boolean
    ): ArrayList<ConsentModel> {
        val serviceResponse =
            executeUsingRefreshToken(service.getPublicConsents(consentType), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            if (serviceResponse.body() != null) {
                getResponseObject(serviceResponse)
            } else {
                arrayListOf()
            }
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Same shape as getPublicConsents, without a type filter: an empty successful body gives an
     * empty list, and a failure throws.
     */
    override fun getUnreadConsent(showLoader: Boolean): ArrayList<ConsentModel> {
        val serviceResponse =
            executeUsingRefreshToken(service.getUnreadConsent(), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            if (serviceResponse.body() != null) {
                getResponseObject(serviceResponse)
            } else {
                arrayListOf()
            }
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * A single consent is accepted by wrapping it in a one-element list, which is the argument
     * service.acceptConsent takes.
     */
    override fun acceptConsent(consentType: ConsentType, showLoader: Boolean): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(service.acceptConsent(arrayListOf(consentType)), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Stored tokens are deleted only after the server confirms the logout. For any other failing
     * status the local session stays and the error is thrown. A 401 whose refresh fails has
     * already deleted the tokens inside executeUsingRefreshToken before INVALID_REFRESH_TOKEN
     * reaches the caller.
     */
    override fun logout(): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(service.logout())
        return if (isResponseSuccess(serviceResponse)) {
            deleteAuthToken(true)
            true
        } else {
            throw getResponseError(serviceResponse)
        }
    }


    /**
     * The shared path for signed-in calls. It optionally posts EventShowLoader and runs the call.
     * If the status passes isResponseSuccess with the covered codes, or fails with anything other
     * than 401, that response is returned as is. On a 401 it exchanges the stored refresh token,
     * saves the new tokens and runs a clone of the call once. Example: a first response of 401, a
     * refresh answered with 200 and a replay answered with 200 give back the replay's response,
     * with the loader hidden once.
     */
    private fun <T> executeUsingRefreshToken(
        call: Call<T>,
        showLoader: Boolean = true,
        logResponseToFile: Boolean = false,
        vararg coveredErrorCodes: Int
    ): Response<T> {
        // When showLoader is true, each of the return and throw points below posts a matching
        // EventHideLoader first. This keeps show and hide paired on the success, non-401 failure,
        // replay and refused-refresh paths.
        if (showLoader) {
            eventBus.post(EventShowLoader())
        }
        // A request that fails (no connection, for example) hides that loader before it throws.
        val firstServiceResponse = try {
            // The call runs with false as execute's second argument. The loader events for it are
            // posted by this method, based on showLoader.
            execute(call, false, logResponseToFile)
        } catch (exception: MobileAppException) {
            if (showLoader) {
                eventBus.post(EventHideLoader())
            }
            // The caught exception is rethrown unchanged after the loader is hidden, so the caller
            // handles the same MobileAppException that execute raised.
            throw exception
        }
        // The caller's covered codes are spread into the success check. When none are given, only
        // the default success rule applies, and a 211 here would fall to the non-401 branch.
        return if (isResponseSuccess(firstServiceResponse, *coveredErrorCodes)) {
            if (showLoader) {
                eventBus.post(EventHideLoader())
            }
            firstServiceResponse
        } else {
            // Only a 401 starts a refresh. Every other failing status is returned unchanged, and
            // the public caller turns it into an exception with getResponseError.
            if (firstServiceResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Without a stored refresh token, for example after a sign-out while this call
                // was under way, no refresh is sent, and the call ends as a refused refresh.
                val serviceResponse = getRefreshToken()?.let { refreshToken ->
                    execute(
                        service.requestAccessToken(
                            RefreshTokenModel().apply { token = refreshToken }),
                        false,
                        logResponseToFile
                    )
                }
                // The refresh counts as accepted on a success status or on 211, the same rule
                // login uses. The new tokens are saved before the replay. The replay uses
                // call.clone() because a Retrofit Call that has already been executed cannot be
                // executed again.
                if (serviceResponse != null && isResponseSuccess(serviceResponse, 211)) {
                    saveAuthToken(serviceResponse)
                    saveRefreshToken(serviceResponse)
                    // The replay's response is returned whatever its status, and no second refresh
                    // is attempted. A second 401 therefore reaches the public caller, which throws
                    // the generic error for it.
                    val requestResponse = execute(call.clone(), false, logResponseToFile)
                    if (showLoader) {
                        eventBus.post(EventHideLoader())
                    }
                    requestResponse
                } else {
                    // If the refresh fails or cannot be sent, the stored tokens are removed and
                    // INVALID_REFRESH_TOKEN is thrown. The original 401 response is never
                    // returned.
                    deleteAuthToken(true)
                    if (showLoader) {
                        eventBus.post(EventHideLoader())
                    }
                    throw clientExceptionBuilder.build("INVALID_REFRESH_TOKEN")
                }
            } else {
                if (showLoader) {
                    eventBus.post(EventHideLoader())
                }
                firstServiceResponse
            }
        }
    }

    /**
     * An empty successful body maps to null. A failure never yields null, because it always
     * throws, so null here only ever means the server answered successfully with no profile.
     */
    override fun getProfile(showLoader: Boolean): ProfileModel? {
        val serviceResponse = executeUsingRefreshToken(service.getProfile(), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            if (serviceResponse.body() != null) {
                getResponseObject(serviceResponse)
            } else {
                null
            }
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Sends the whole profile model and reduces a success to true. Failures throw, so the method
     * never returns false.
     */
    override fun editProfile(profile: ProfileModel, showLoader: Boolean): Boolean {
        val serviceResponse = executeUsingRefreshToken(service.editProfile(profile), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Returns the decoded child list, or an empty list when a successful response has no body.
     */
    override fun getChildren(showLoader: Boolean): ArrayList<ChildModel> {
        val serviceResponse = executeUsingRefreshToken(service.getChildren(), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            if (serviceResponse.body() != null) {
                getResponseObject(serviceResponse)
            } else {
                arrayListOf()
            }
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Uses the default showLoader of true, so the loader is always shown for this lookup. An empty
     * successful body returns null.
     */
    override fun getChild(childId: Long): ChildModel? {
        val serviceResponse = executeUsingRefreshToken(service.getChild(childId))
        return if (isResponseSuccess(serviceResponse)) {
            if (serviceResponse.body() != null) {
                getResponseObject(serviceResponse)
            } else {
                null
            }
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Sends all children in one request and returns the list decoded from the response. If the
     * successful response has no body, the result is an empty list rather than the input list.
     */
    override fun addChildren(children: ArrayList<ChildModel>, showLoader: Boolean): ArrayList<ChildModel>{
        val serviceResponse = executeUsingRefreshToken(service.addChildren(children), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            if(serviceResponse.body() != null) {
                getResponseObject(serviceResponse)
            } else {
                arrayListOf()
            }
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * child.id!! means a child without an id fails with a NullPointerException before any request
     * is made. The id is passed as the first argument and the full model as the second.
     */
    override fun editChild(child: ChildModel): Boolean {
        val serviceResponse = executeUsingRefreshToken(service.editChild(child.id!!, child))
        return if (isResponseSuccess(serviceResponse)) {
            true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Removes a child by id through the refresh path, returning true on success and throwing
     * otherwise.
     */
    override fun removeChild(childId: Long): Boolean {
        val serviceResponse = executeUsingRefreshToken(service.removeChild(childId))
        return if (isResponseSuccess(serviceResponse)) {
            true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Article lists are requested for SiteType.MILUKLUB, which is fixed here and not taken from
     * the caller. The full Response is returned instead of its body, so the caller decodes the
     * list and reads any headers itself. A failing status throws.
     */
    override fun getArticlesWithSearchStringPageNumberAndSize(
        pageNumber: Int,
        size: Int,
        showLoader: Boolean,
        searchString: String
    ): Response<ArrayList<ArticleModel>> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.getArticlesWithSearchStringPageNumberAndSize(
                    SiteType.MILUKLUB,
                    pageNumber,
                    size,
                    searchString
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * categoryId may be null and is forwarded as is to the service call, together with the page
     * number and size.
     */
    override fun getArticlesWithCategoryIdPageNumberAndSize(
        pageNumber: Int,
        size: Int,
        showLoader: Boolean,
        categoryId: Long?
    ): Response<ArrayList<ArticleModel>> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.getArticlesWithCategoryIdPageNumberAndSize(
                    SiteType.MILUKLUB,
                    pageNumber,
                    size,
                    categoryId
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Unfiltered article page for SiteType.MILUKLUB. The raw Response is returned on success.
     */
    override fun getArticlesWithPageNumberAndSize(
        pageNumber: Int,
        size: Int,
        showLoader: Boolean
    ): Response<ArrayList<ArticleModel>> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.getArticlesWithPageNumberAndSize(
                    SiteType.MILUKLUB,
                    pageNumber,
                    size
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Same paging arguments as getArticlesWithPageNumberAndSize, but sent to the relevant-articles
     * endpoint.
     */
    override fun getRelevantArticlesWithPageNumberAndSize(
        pageNumber: Int,
        size: Int,
        showLoader: Boolean
    ): Response<ArrayList<ArticleModel>> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.getRelevantArticlesWithPageNumberAndSize(
                    SiteType.MILUKLUB,
                    pageNumber,
                    size
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Adds the childId to the relevant-articles request, placing it between the site type and the
     * paging arguments.
     */
    override fun getRelevantArticlesByChildIdWithPageNumberAndSize(
        childId: Long,
        pageNumber: Int,
        size: Int,
        showLoader: Boolean
    ): Response<ArrayList<ArticleModel>> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.getRelevantArticlesByChildIdWithPageNumberAndSize(
                    SiteType.MILUKLUB,
                    childId,
                    pageNumber,
                    size
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Looks up one article by url for SiteType.MILUKLUB. An empty successful body gives null.
     */
    override fun getArticleByUrl(url: String, showLoader: Boolean): ArticleModel? {
        val serviceResponse =
            executeUsingRefreshToken(service.getArticleByUrl(url, SiteType.MILUKLUB), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            if (serviceResponse.body() != null) {
                getResponseObject(serviceResponse)
            } else {
                null
            }
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * depth is forwarded unchanged. An empty successful body yields an empty list.
     */
    override fun getArticleCategories(depth: Int, showLoader: Boolean): ArrayList<ArticleCategoryModel> {
        val serviceResponse =
            executeUsingRefreshToken(service.getArticleCategories(SiteType.MILUKLUB, depth), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            if (serviceResponse.body() != null) {
                getResponseObject(serviceResponse)
            } else {
                arrayListOf()
            }
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * A null parentCategoryId is forwarded as null. An empty successful body yields an empty list.
     */
    override fun getArticleCategoriesByParentCategoryId(
        parentCategoryId: Long?,
        showLoader: Boolean
    ): ArrayList<ArticleCategoryModel> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.getArticleCategoriesWithParentCategoryId(
                    SiteType.MILUKLUB,
                    parentCategoryId
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            if (serviceResponse.body() != null) {
                getResponseObject(serviceResponse)
            } else {
                arrayListOf()
            }
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Returns the article model decoded from the response, or null when the successful response
     * has no body.
     */
    override fun markArticleAsRead(id: Long?, showLoader: Boolean): ArticleModel? {
        val serviceResponse =
            executeUsingRefreshToken(service.markArticleAsRead(id), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            if (serviceResponse.body() != null) {
                getResponseObject(serviceResponse)
            } else {
                null
            }
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * The success branch is empty, so the method returns Unit. Only a failing status is reported,
     * by throwing.
     */
    override fun markArticleAsOpened(id: Long) {
        val serviceResponse =
            executeUsingRefreshToken(
                service.markArticleAsOpened(id)
            )
        if (isResponseSuccess(serviceResponse)) {
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Sends the multipart part through the refresh path and returns the body decoded as a String,
     * or null when the successful response has no body.
     */
    override fun uploadTemporaryImage(imagePreview: MultipartBody.Part): String? {
        val serviceResponse =
            executeUsingRefreshToken(
                service.uploadTemporaryImage(imagePreview)
            )
        return if (isResponseSuccess(serviceResponse)) {
            if (serviceResponse.body() != null) {
                getResponseObject(serviceResponse)
            } else {
                null
            }
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * The `return if` yields Unit from its empty success branch. A failing status throws instead.
     */
    override fun deleteTemporaryImage(url: String) {
        val serviceResponse =
            executeUsingRefreshToken(
                service.deleteTemporaryImage(url)
            )
        return if (isResponseSuccess(serviceResponse)) {
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Unlike the article category calls, no SiteType is sent. An empty successful body yields an
     * empty list.
     */
    override fun getConversationCategories(
        depth: Int,
        showLoader: Boolean
    ): ArrayList<ConversationCategoryModel> {
        val serviceResponse = executeUsingRefreshToken(service.getConversationCategories(depth), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            if (serviceResponse.body() != null) {
                getResponseObject(serviceResponse)
            } else {
                arrayListOf()
            }
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * A null parentCategoryId is forwarded as is. The result falls back to an empty list when the
     * successful body is empty.
     */
    override fun getConversationCategoriesByParentCategoryId(
        parentCategoryId: Long?,
        showLoader: Boolean
    ): ArrayList<ConversationCategoryModel> {
        val serviceResponse =
            executeUsingRefreshToken(service.getConversationCategoriesWithParentCategoryId(parentCategoryId), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            if (serviceResponse.body() != null) {
                getResponseObject(serviceResponse)
            } else {
                arrayListOf()
            }
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Returns the full Response for one conversation, so the caller decodes the body. A nullable
     * id is forwarded unchanged.
     */
    override fun getConversationById(id: Long?, showLoader: Boolean): Response<ConversationModel> {
        val serviceResponse =
            executeUsingRefreshToken(service.getConversationById(id), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Paged relevant conversations. No SiteType is sent, and the raw Response is returned on
     * success.
     */
    override fun getRelevantConversationsWithPageNumberAndSize(
        pageNumber: Int,
        size: Int,
        showLoader: Boolean
    ): Response<ArrayList<ConversationModel>> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.getRelevantConversationsWithPageNumberAndSize(
                    pageNumber,
                    size
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    override fun getPopularConversationsWithPageNumberAndSize(
        pageNumber: Int,
        size: Int,
        showLoader: Boolean
    ): Response<ArrayList<ConversationModel>> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.getRelevantConversationsWithPageNumberAndSize(
                    pageNumber,
                    size
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * The search string is passed after the paging arguments. The result is the raw Response, or
     * an exception for a failing status.
     */
    override fun getConversationsWithSearchStringPageNumberAndSize(
        pageNumber: Int,
        size: Int,
        showLoader: Boolean,
        searchString: String
    ): Response<ArrayList<ConversationModel>> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.getConversationsWithSearchStringPageNumberAndSize(
                    pageNumber,
                    size,
                    searchString
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * A null categoryId is forwarded unchanged, and the paged Response is returned as is.
     */
    override fun getConversationsWithCategoryIdPageNumberAndSize(
        pageNumber: Int,
        size: Int,
        showLoader: Boolean,
        categoryId: Long?
    ): Response<ArrayList<ConversationModel>> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.getConversationsWithCategoryIdPageNumberAndSize(
                    pageNumber,
                    size,
                    categoryId
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Paged favourite conversations, returned as the raw Response.
     */
    override fun getFavouriteConversationsWithPageNumberAndSize(
        pageNumber: Int,
        size: Int,
        showLoader: Boolean
    ): Response<ArrayList<ConversationModel>> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.getFavouriteConversationsWithPageNumberAndSize(
                    pageNumber,
                    size
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Paged conversations from the commented-conversations endpoint, returned as the raw Response.
     */
    override fun getCommentedConversationsWithPageNumberAndSize(
        pageNumber: Int,
        size: Int,
        showLoader: Boolean
    ): Response<ArrayList<ConversationModel>> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.getCommentedConversationsWithPageNumberAndSize(
                    pageNumber,
                    size
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Takes no paging arguments and returns the preview list as the raw Response.
     */
    override fun getConversationsPreview(showLoader: Boolean): Response<ArrayList<ConversationPreviewModel>> {
        val serviceResponse =
            executeUsingRefreshToken(service.getConversationsPreview(), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Both ids may be null and are forwarded unchanged. An empty successful body gives null.
     */
    override fun getCommentById(
        conversationId: Long?,
        commentId: Long?,
        showLoader: Boolean
    ): CommentModel? {
        val serviceResponse =
            executeUsingRefreshToken(service.getCommentById(conversationId, commentId), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            if (serviceResponse.body() != null) {
                getResponseObject(serviceResponse)
            } else {
                null
            }
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * The inner `return true` leaves the method directly. The result is true on success, and a
     * failing status throws.
     */
    override fun readComment(conversationId: Long, commentId: Long, showLoader: Boolean): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(service.readComment(conversationId, commentId), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            return true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Differs from the Desc variant only in the service method it calls and in the constant sent
     * in the fourth position: 0 here, 1 there. id goes in the first position and parentId in the
     * second.
     */
    override fun getCommentsByParentIdWithPageNumberAndSize(
        id: Long?,
        parentId: Long?,
        pageNumber: Int,
        size: Int,
        showLoader: Boolean
    ): Response<ArrayList<CommentModel>> {
        val serviceResponse = executeUsingRefreshToken(
            service.getCommentsForConversationByIdWithPageNumberAndSize(
                id,
                parentId,
                0,
                pageNumber,
                size
            ), showLoader
        )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Sends the constant 1 where the other variant sends 0. Every other argument is passed in the
     * same order.
     */
    override fun getCommentsByParentIdWithPageNumberAndSizeDesc(
        id: Long?,
        parentId: Long?,
        pageNumber: Int,
        size: Int,
        showLoader: Boolean
    ): Response<ArrayList<CommentModel>> {
        val serviceResponse = executeUsingRefreshToken(
            service.getCommentsForConversationByIdWithPageNumberAndSizeDesc(
                id,
                parentId,
                1,
                pageNumber,
                size
            ), showLoader
        )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Runs with the default showLoader of true. The result is true on success, and a failing
     * status throws.
     */
    override fun postCommentWithConversationId(
        conversationId: Long,
        commentModel: CommentModel
    ): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(
                service.postCommentWithConversationId(
                    conversationId,
                    commentModel
                )
            )
        return if (isResponseSuccess(serviceResponse)) {
            return true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * showLoader is fixed to false, so no loader events are posted for a like.
     * setConversationFavourite, reportComment and deleteComment below pass false in the same way.
     */
    override fun likeComment(conversationId: Long?, id: Long?): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(
                service.likeComment(conversationId, id), false
            )
        return if (isResponseSuccess(serviceResponse)) {
            return true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Toggles nothing locally; it only sends the id. The result is true or an exception.
     */
    override fun setConversationFavourite(id: Long?): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(
                service.setConversationFavourite(id), false
            )
        return if (isResponseSuccess(serviceResponse)) {
            return true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Runs without the loader and reduces a success to true.
     */
    override fun reportComment(conversationId: Long?, commentId: Long?): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(service.reportComment(conversationId, commentId), false)
        return if (isResponseSuccess(serviceResponse)) {
            return true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Runs without the loader. Both ids are forwarded even when null.
     */
    override fun deleteComment(conversationId: Long?, commentId: Long?): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(service.deleteComment(conversationId, commentId), false)
        return if (isResponseSuccess(serviceResponse)) {
            return true
        } else {
            throw getResponseError(serviceResponse)
        }
    }


    /**
     * Returns the full Response, so the caller can decode the edited comment from its body.
     */
    override fun editComment(
        conversationId: Long?,
        commentId: Long?,
        commentModel: CommentModel,
        showLoader: Boolean
    ): Response<CommentModel> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.editComment(
                    conversationId,
                    commentId,
                    commentModel
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * A null diaryType is forwarded as is. The raw Response is returned on success.
     */
    override fun getTrackingSymptomCategories(
        diaryType: Int?,
        showLoader: Boolean
    ): Response<ArrayList<SymptomCategoryModel>> {
        val serviceResponse =
            executeUsingRefreshToken(service.getTrackingSymptomCategories(diaryType), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Only childId and date come from the caller. The two arguments set to 1 are fixed and sent
     * with every request.
     */
    override fun getTrackingSymptomDiaryForDate(
        date: String,
        childId: Long?,
        showLoader: Boolean
    ): Response<ArrayList<SymptomDiaryModel>> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.getTrackingSymptomDiaryByDate(
                    1,
                    childId,
                    1,
                    date
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * The arguments are forwarded in the order page, childId, size, matching the service method's
     * parameter order rather than this method's.
     */
    override fun getTrackingSymptomDiariesWithPageAndSize(
        page: Int,
        childId: Long?,
        size: Int,
        showLoader: Boolean
    ): Response<ArrayList<SymptomDiaryModel>> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.getTrackingSymptomDiariesWithPageAndSize(
                    page,
                    childId,
                    size
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Uploads the diary entry for an optional child, returning true on success and throwing
     * otherwise.
     */
    override fun uploadSymptomDiary(
        childId: Long?,
        symptomDiaryModel: SymptomDiaryModel,
        showLoader: Boolean
    ): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(
                service.uploadSymptomDiary(
                    childId,
                    symptomDiaryModel
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Fetches one diary entry by id and optional childId, returned as the raw Response.
     */
    override fun getTrackingSymptomDiariesById(
        id: Long,
        childId: Long?,
        showLoader: Boolean
    ): Response<SymptomDiaryModel> {
        val serviceResponse =
            executeUsingRefreshToken(service.getTrackingSymptomDiariesById(id, childId), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Deletes by id and optional childId. A success becomes true.
     */
    override fun deleteTrackingSymptomDiariesById(
        id: Long,
        childId: Long?,
        showLoader: Boolean
    ): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(
                service.deleteTrackingSymptomDiariesById(id, childId),
                showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * The raw Response is returned, and the caller decodes the BasicBodyModel from it.
     */
    override fun getBasicBody(showLoader: Boolean): Response<BasicBodyModel> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.getBasicBody(),
                showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * The response type is Void, so there is no body to decode. The Response itself is returned on
     * success for its status and headers.
     */
    override fun uploadBasicBody(basicBodyModel: BasicBodyModel): Response<Void> {
        val serviceResponse =
            executeUsingRefreshToken(service.uploadBasicBody(basicBodyModel))
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Always shows the loader, because the default showLoader is used.
     */
    override fun getWeeklyWeightsById(id: Long): Response<WeeklyWeightModel> {
        val serviceResponse =
            executeUsingRefreshToken(service.getWeeklyWeightsById(id))
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Deletes a weekly weight entry by id, returning true on success and throwing otherwise.
     */
    override fun deleteWeeklyWeightsById(id: Long, showLoader: Boolean): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(service.deleteWeeklyWeightsById(id), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * A null week is forwarded as is. No paging arguments are sent.
     */
    override fun getWeeklyWeightsWithoutPaging(
        week: Int?,
        showLoader: Boolean
    ): Response<ArrayList<WeeklyWeightModel>> {
        val serviceResponse =
            executeUsingRefreshToken(service.getWeeklyWeightsWithoutPaging(week), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * page, size and week are all nullable and forwarded unchanged, so paging depends on what the
     * service call does with nulls.
     */
    override fun getWeeklyWeightsWithPageAndSize(
        page: Int?,
        size: Int?,
        week: Int?,
        showLoader: Boolean
    ): Response<ArrayList<WeeklyWeightModel>> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.getWeeklyWeightsWithPageAndSize(page, size, week),
                showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Sends the model through service.uploadWeeklyWeightsWithPageAndSize and reduces a success to
     * true.
     */
    override fun uploadWeeklyWeightModel(weeklyWeightModel: WeeklyWeightModel): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(service.uploadWeeklyWeightsWithPageAndSize(weeklyWeightModel))
        return if (isResponseSuccess(serviceResponse)) {
            true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * startWeek and endWeek are forwarded unchanged. The raw Response carries the
     * WeightCalculatorResultModel.
     */
    override fun getWeightCalculatorByDomain(
        startWeek: Int,
        endWeek: Int,
        showLoader: Boolean
    ): Response<WeightCalculatorResultModel> {
        val serviceResponse =
            executeUsingRefreshToken(service.getWeightCalculatorByDomain(startWeek, endWeek), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Takes no filter and returns the food category list as the raw Response.
     */
    override fun getFoodCategories(showLoader: Boolean): Response<ArrayList<FoodCategoryModel>> {
        val serviceResponse =
            executeUsingRefreshToken(service.getFoodCategories(), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Only childId is required. date, sequence, page and size may each be null and are forwarded
     * in that order.
     */
    override fun getMealsByChildIdWithPageAndSize(
        childId: Long,
        date: String?,
        sequence: Int?,
        page: Int?,
        size: Int?,
        showLoader: Boolean
    ): Response<ArrayList<MealModel>> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.getMealsByChildIdWithPageAndSize(childId, date, sequence, page, size),
                showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Uploads one meal for the child, with the loader shown by default.
     */
    override fun uploadMealWithChildId(childId: Long, mealModel: MealModel): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(
                service.uploadMealWithChildId(
                    childId,
                    mealModel
                )
            )
        return if (isResponseSuccess(serviceResponse)) {
            true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Looks up a meal by its id and the child's id, returned as the raw Response.
     */
    override fun getMealById(id: Long, childId: Long, showLoader: Boolean): Response<MealModel> {
        val serviceResponse =
            executeUsingRefreshToken(service.getMealById(id, childId), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Calls service.deleteMealById with the meal id and child id. A success becomes true.
     */
    override fun deleteMeal(id: Long, childId: Long, showLoader: Boolean): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(service.deleteMealById(id, childId), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * page and size may be null and are forwarded after childId.
     */
    override fun getMealsSummaryWithPageAndSize(
        childId: Long,
        page: Int?,
        size: Int?,
        showLoader: Boolean
    ): Response<ArrayList<MealModel>> {
        val serviceResponse = executeUsingRefreshToken(
            service.getMealsSummaryWithPageAndSize(
                childId,
                page,
                size
            ), showLoader
        )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Only childId and date come from the caller. The fixed values 1 and 10 are sent with every
     * request, so the caller cannot change them.
     */
    override fun getDailyMealsByDate(
        childId: Long,
        date: String,
        showLoader: Boolean
    ): Response<ArrayList<MealModel>> {
        val serviceResponse =
            executeUsingRefreshToken(service.getDailyMealsByDate(childId, date, 1, 10), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Returns all growth diary entries for the child in one unpaged Response.
     */
    override fun getGrowthDiaryWithoutPaging(
        childId: Long,
        showLoader: Boolean
    ): Response<ArrayList<GrowthDiaryModel>> {
        val serviceResponse = executeUsingRefreshToken(service.getGrowthDiariesWithoutPaging(childId), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * A null month is forwarded unchanged. page and size are required here, unlike the meal
     * summary call.
     */
    override fun getGrowthDiariesWithPageAndSize(
        childId: Long,
        month: Int?,
        page: Int,
        size: Int,
        showLoader: Boolean
    ): Response<ArrayList<GrowthDiaryModel>> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.getGrowthDiariesWithPageAndSize(
                    childId,
                    month,
                    page,
                    size
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Uploads one growth diary entry, returning true on success and throwing otherwise.
     */
    override fun uploadGrowthDiaryModel(
        childId: Long,
        growthDiaryModel: GrowthDiaryModel,
        showLoader: Boolean
    ): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(
                service.uploadGrowthDiary(
                    childId,
                    growthDiaryModel
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Declared with a Void response, so only the status and headers of the returned Response can
     * be read.
     */
    override fun getGrowthDiariesById(id: Long, childId: Long): Response<Void> {
        val serviceResponse =
            executeUsingRefreshToken(service.getGrowthDiariesById(id, childId))
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Deletes by entry id and child id. A success becomes true.
     */
    override fun deleteGrowthDiaryById(id: Long, childId: Long, showLoader: Boolean): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(service.deleteGrowthDiaryById(id, childId), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Sends childId, the month range and the PercentileType in that order, and returns the raw
     * Response.
     */
    override fun getGrowthCalculatorByDomain(
        childId: Long,
        startMonth: Int,
        endMonth: Int,
        type: PercentileType,
        showLoader: Boolean
    ): Response<PercentileResultModel> {
        val serviceResponse =
            executeUsingRefreshToken(
                service.getGrowthCalculatorByDomain(
                    childId,
                    startMonth,
                    endMonth,
                    type
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * The Response body is a String. It is returned undecoded for the caller to read.
     */
    override fun getTrackingBirthDateCalculator(childId: Long): Response<String> {
        val serviceResponse =
            executeUsingRefreshToken(service.getTrackingBirthDateCalculator(childId))
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * date is sent as the caller's String, unchanged, and the String Response is returned on
     * success.
     */
    override fun getTrackingBirthDateMenstruationCalculator(date: String): Response<String> {
        val serviceResponse =
            executeUsingRefreshToken(service.getTrackingBirthDateMenstruationCalculator(date))
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Takes no arguments and returns the String Response on success.
     */
    override fun uploadUltrasonography(): Response<String> {
        val serviceResponse =
            executeUsingRefreshToken(service.uploadUltrasonography())
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * week is forwarded unchanged, and the BabySizeModel stays inside the returned Response.
     */
    override fun getBabySizeWithWeek(week: Int, showLoader: Boolean): Response<BabySizeModel> {
        val serviceResponse =
            executeUsingRefreshToken(service.getBabySizeWithWeek(week), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }


    /**
     * Consultants are requested for SiteType.MILUKLUB, and the list is returned as the raw
     * Response.
     */
    override fun getConsultants(showLoader: Boolean): Response<ArrayList<SpecialistModel>> {
        val serviceResponse =
            executeUsingRefreshToken(service.getConsultants(SiteType.MILUKLUB), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * The id is sent together with SiteType.MILUKLUB, and the result is the raw Response.
     */
    override fun getConsultantById(id: Long, showLoader: Boolean): Response<SpecialistModel> {
        val serviceResponse =
            executeUsingRefreshToken(service.getConsultantById(id, SiteType.MILUKLUB), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }


    /**
     * The question is sent for SiteType.MILUKLUB, and a success is reduced to true.
     */
    override fun sendMessageToConsultant(
        questionModel: UserQuestionModel,
        showLoader: Boolean
    ): Boolean {
        val serviceResponse =
            executeUsingRefreshToken(
                service.sendMessageToConsultant(
                    SiteType.MILUKLUB,
                    questionModel
                ), showLoader
            )
        return if (isResponseSuccess(serviceResponse)) {
            true
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * relevantType is forwarded unchanged, and the category list stays inside the returned
     * Response.
     */
    override fun getMemoryCategories(
        relevantType: MemoryRelevantType,
        showLoader: Boolean
    ): Response<ArrayList<MemoryCategoryModel>> {
        val serviceResponse =
            executeUsingRefreshToken(service.getMemoryCategories(relevantType), showLoader)
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Always shows the loader, because no showLoader argument is passed.
     */
    override fun getCoupons(): Response<ArrayList<CouponModel>> {
        val serviceResponse =
            executeUsingRefreshToken(service.getCoupons())
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Fetches one coupon by id through the refresh path, returned as the raw Response.
     */
    override fun getCouponById(couponId: Long): Response<CouponModel> {
        val serviceResponse =
            executeUsingRefreshToken(service.getCouponById(couponId))
        return if (isResponseSuccess(serviceResponse)) {
            serviceResponse
        } else {
            throw getResponseError(serviceResponse)
        }
    }

    /**
     * Overrides the inherited value with a fixed 20. The getter returns the same constant on every
     * access.
     */
    override val requestTimeoutSec: Long
        get() = 20
}
