/*
 * Maps each interface the app asks Koin for to whatever provides it, one internal function per
 * binding, each receiving the DefinitionParameters of that request. Most functions construct the
 * concrete presenter or interactor directly with no arguments, so every call yields a new object
 * and callers see only the interface type. Seven instead pass a freshly made DefinitionContext and
 * the incoming parameters to a matching *Definition call and return its result: the PIN entry,
 * social-login-failed and set-new-password presenters, and the formatter, client exception
 * builder, backend service and Facebook helper.
 */
package hu.belnenia.miluklub

import hu.belnenia.miluklub.communication.IBackendService
import hu.belnenia.miluklub.interactor.article.ArticleInteractor
import hu.belnenia.miluklub.interactor.article.IArticleInteractor
import hu.belnenia.miluklub.interactor.auth.AuthInteractor
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.interactor.clientsession.ClientExceptionBuilder
import hu.belnenia.miluklub.interactor.consulting.ConsultingInteractor
import hu.belnenia.miluklub.interactor.consulting.IConsultingInteractor
import hu.belnenia.miluklub.interactor.forum.ForumInteractor
import hu.belnenia.miluklub.interactor.forum.IForumInteractor
import hu.belnenia.miluklub.interactor.image.IImageInteractor
import hu.belnenia.miluklub.interactor.image.ImageInteractor
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.interactor.profile.ProfileInteractor
import hu.belnenia.miluklub.interactor.tracking.ITrackingInteractor
import hu.belnenia.miluklub.interactor.tracking.TrackingInteractor
import hu.belnenia.miluklub.presentation.actual.ActualPresenter
import hu.belnenia.miluklub.presentation.actual.IActualPresenter
import hu.belnenia.miluklub.presentation.articledetails.ArticleDetailsPresenter
import hu.belnenia.miluklub.presentation.articledetails.IArticleDetailsPresenter
import hu.belnenia.miluklub.presentation.articlesubcategories.ArticleSubCategoriesPresenter
import hu.belnenia.miluklub.presentation.articlesubcategories.IArticleSubCategoriesPresenter
import hu.belnenia.miluklub.presentation.auth.AuthPresenter
import hu.belnenia.miluklub.presentation.auth.IAuthPresenter
import hu.belnenia.miluklub.presentation.base.IZoomImagePresenter
import hu.belnenia.miluklub.presentation.base.ZoomImagePresenter
import hu.belnenia.miluklub.presentation.consulting.ConsultantDetailsPresenter
import hu.belnenia.miluklub.presentation.consulting.ConsultingFormPresenter
import hu.belnenia.miluklub.presentation.consulting.ConsultingListPresenter
import hu.belnenia.miluklub.presentation.consulting.IConsultantDetailsPresenter
import hu.belnenia.miluklub.presentation.consulting.IConsultingFormPresenter
import hu.belnenia.miluklub.presentation.consulting.IConsultingListPresenter
import hu.belnenia.miluklub.presentation.coupon.CouponDetailsPresenter
import hu.belnenia.miluklub.presentation.coupon.ICouponDetailsPresenter
import hu.belnenia.miluklub.presentation.forgottenpassword.ForgottenPasswordPresenter
import hu.belnenia.miluklub.presentation.forgottenpassword.IForgottenPasswordPresenter
import hu.belnenia.miluklub.presentation.forum.ForumCommentsPresenter
import hu.belnenia.miluklub.presentation.forum.ForumConversationDetailsPresenter
import hu.belnenia.miluklub.presentation.forum.ForumEditCommentPresenter
import hu.belnenia.miluklub.presentation.forum.ForumFullPresenter
import hu.belnenia.miluklub.presentation.forum.ForumRelatedPresenter
import hu.belnenia.miluklub.presentation.forum.ForumRulesAndAliasPresenter
import hu.belnenia.miluklub.presentation.forum.ForumSearchPresenter
import hu.belnenia.miluklub.presentation.forum.ForumSubConversationCategoryPresenter
import hu.belnenia.miluklub.presentation.forum.IForumCommentsPresenter
import hu.belnenia.miluklub.presentation.forum.IForumConversationDetailsPresenter
import hu.belnenia.miluklub.presentation.forum.IForumEditCommentPresenter
import hu.belnenia.miluklub.presentation.forum.IForumFullPresenter
import hu.belnenia.miluklub.presentation.forum.IForumRelatedPresenter
import hu.belnenia.miluklub.presentation.forum.IForumRulesAndAliasPresenter
import hu.belnenia.miluklub.presentation.forum.IForumSearchPresenter
import hu.belnenia.miluklub.presentation.forum.IForumSubConversationCategoryPresenter
import hu.belnenia.miluklub.presentation.knowledgebase.IKnowledgeBaseFullPresenter
import hu.belnenia.miluklub.presentation.knowledgebase.IKnowledgeBaseRecommendedPresenter
import hu.belnenia.miluklub.presentation.knowledgebase.IKnowledgeBaseSearchPresenter
import hu.belnenia.miluklub.presentation.knowledgebase.KnowledgeBaseFullPresenter
import hu.belnenia.miluklub.presentation.knowledgebase.KnowledgeBaseRecommendedPresenter
import hu.belnenia.miluklub.presentation.knowledgebase.KnowledgeBaseSearchPresenter
import hu.belnenia.miluklub.presentation.login.ILoginPresenter
import hu.belnenia.miluklub.presentation.login.LoginPresenter
import hu.belnenia.miluklub.presentation.moreaboutyou.IMoreAboutYouPresenter
import hu.belnenia.miluklub.presentation.moreaboutyou.MoreAboutYouPresenter
import hu.belnenia.miluklub.presentation.onboarding.IOnboardingPresenter
import hu.belnenia.miluklub.presentation.onboarding.OnboardingPresenter
import hu.belnenia.miluklub.presentation.pinentry.IPinEntryPresenter
import hu.belnenia.miluklub.presentation.platformregistration.IPlatformPermissionErrorPresenter
import hu.belnenia.miluklub.presentation.platformregistration.IPlatformRegistrationConfirmationPresenter
import hu.belnenia.miluklub.presentation.platformregistration.PlatformPermissionErrorPresenter
import hu.belnenia.miluklub.presentation.platformregistration.PlatformRegistrationConfirmationPresenter
import hu.belnenia.miluklub.presentation.profile.IProfilePresenter
import hu.belnenia.miluklub.presentation.profile.ProfilePresenter
import hu.belnenia.miluklub.presentation.profileaccount.IProfileAccountPresenter
import hu.belnenia.miluklub.presentation.profileaccount.ProfileAccountPresenter
import hu.belnenia.miluklub.presentation.profileaccountchangepw.IProfileAccountChangePwPresenter
import hu.belnenia.miluklub.presentation.profileaccountchangepw.ProfileAccountChangePwPresenter
import hu.belnenia.miluklub.presentation.profileaccountmodify.IProfileAccountModifyPresenter
import hu.belnenia.miluklub.presentation.profileaccountmodify.ProfileAccountModifyPresenter
import hu.belnenia.miluklub.presentation.profilechildren.IProfileChildrenPresenter
import hu.belnenia.miluklub.presentation.profilechildren.ProfileChildrenPresenter
import hu.belnenia.miluklub.presentation.profilecoupon.IProfileCouponPresenter
import hu.belnenia.miluklub.presentation.profilecoupon.ProfileCouponPresenter
import hu.belnenia.miluklub.presentation.registration.IRegistrationPresenter
import hu.belnenia.miluklub.presentation.registration.RegistrationPresenter
import hu.belnenia.miluklub.presentation.setnewpw.ISetNewPwPresenter
import hu.belnenia.miluklub.presentation.socialloginfailed.ISocialLoginFailedPresenter
import hu.belnenia.miluklub.presentation.splash.ISplashPresenter
import hu.belnenia.miluklub.presentation.splash.SplashPresenter
import hu.belnenia.miluklub.presentation.terms.ITermsPresenter
import hu.belnenia.miluklub.presentation.terms.TermsPresenter
import hu.belnenia.miluklub.presentation.tracking.AddChildPopupPresenter
import hu.belnenia.miluklub.presentation.tracking.IAddChildPopupPresenter
import hu.belnenia.miluklub.presentation.tracking.ITrackingBirthCalculatorPresenter
import hu.belnenia.miluklub.presentation.tracking.ITrackingChildDailyMealsListPresenter
import hu.belnenia.miluklub.presentation.tracking.ITrackingChildGrowthListPresenter
import hu.belnenia.miluklub.presentation.tracking.ITrackingChildGrowthPresenter
import hu.belnenia.miluklub.presentation.tracking.ITrackingChildHasArrivedPresenter
import hu.belnenia.miluklub.presentation.tracking.ITrackingChildMealPresenter
import hu.belnenia.miluklub.presentation.tracking.ITrackingChildMealSummariesListPresenter
import hu.belnenia.miluklub.presentation.tracking.ITrackingDayListPresenter
import hu.belnenia.miluklub.presentation.tracking.ITrackingDayPresenter
import hu.belnenia.miluklub.presentation.tracking.ITrackingMotherAddBodyModelPresenter
import hu.belnenia.miluklub.presentation.tracking.ITrackingMotherWeeklyWeightDetailsPresenter
import hu.belnenia.miluklub.presentation.tracking.ITrackingMotherWeeklyWeightListPresenter
import hu.belnenia.miluklub.presentation.tracking.ITrackingSymptomsChildPresenter
import hu.belnenia.miluklub.presentation.tracking.ITrackingSymptomsFetusPresenter
import hu.belnenia.miluklub.presentation.tracking.ITrackingSymptomsMotherPresenter
import hu.belnenia.miluklub.presentation.tracking.TrackingBirthCalculatorPresenter
import hu.belnenia.miluklub.presentation.tracking.TrackingChildDailyMealsListPresenter
import hu.belnenia.miluklub.presentation.tracking.TrackingChildGrowthListPresenter
import hu.belnenia.miluklub.presentation.tracking.TrackingChildGrowthPresenter
import hu.belnenia.miluklub.presentation.tracking.TrackingChildHasArrivedPresenter
import hu.belnenia.miluklub.presentation.tracking.TrackingChildMealPresenter
import hu.belnenia.miluklub.presentation.tracking.TrackingChildMealSummariesListPresenter
import hu.belnenia.miluklub.presentation.tracking.TrackingDayListPresenter
import hu.belnenia.miluklub.presentation.tracking.TrackingDayPresenter
import hu.belnenia.miluklub.presentation.tracking.TrackingMotherAddBodyModelPresenter
import hu.belnenia.miluklub.presentation.tracking.TrackingMotherWeeklyWeightDetailsPresenter
import hu.belnenia.miluklub.presentation.tracking.TrackingMotherWeeklyWeightListPresenter
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsChildPresenter
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsFetusPresenter
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsMotherPresenter
import hu.belnenia.miluklub.util.FacebookHelper
import hu.belnenia.miluklub.util.IFormatter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * The creators that appModuleDefinition calls, one a binding: each builds the bound type, through its
 * *Definition object where one exists.
 */
internal fun splashCreator(parameters: DefinitionParameters): ISplashPresenter = SplashPresenter()
/**
 * Onboarding binding; returns a new OnboardingPresenter that callers see only as
 * IOnboardingPresenter.
 */
internal fun onboardingCreator(parameters: DefinitionParameters): IOnboardingPresenter = OnboardingPresenter()
/**
 * Registration presenter, freshly constructed on each call and exposed through
 * IRegistrationPresenter.
 */
internal fun registrationCreator(parameters: DefinitionParameters): IRegistrationPresenter = RegistrationPresenter()
/**
 * Login binding; each call builds a new LoginPresenter typed as ILoginPresenter.
 */
internal fun loginCreator(parameters: DefinitionParameters): ILoginPresenter = LoginPresenter()
/**
 * Auth screen presenter; a new AuthPresenter per request, seen through IAuthPresenter.
 */
internal fun authCreator(parameters: DefinitionParameters): IAuthPresenter = AuthPresenter()
/**
 * Actual-screen binding; constructs ActualPresenter with no arguments on every call.
 */
internal fun actualCreator(parameters: DefinitionParameters): IActualPresenter = ActualPresenter()
/**
 * Delegates to PinEntryPresenterDefinition with a new DefinitionContext and the caller's
 * parameters; the result has to be an IPinEntryPresenter for this to compile.
 */
internal fun pinEntryCreator(parameters: DefinitionParameters): IPinEntryPresenter = PinEntryPresenterDefinition(DefinitionContext(), parameters)
/**
 * Same delegation for the social-login-failed presenter: a fresh DefinitionContext on each call,
 * with the parameters passed on unchanged.
 */
internal fun socialLoginFailedCreator(parameters: DefinitionParameters): ISocialLoginFailedPresenter = SocialLoginFailedPresenterDefinition(DefinitionContext(), parameters)
/**
 * The set-new-password presenter comes from SetNewPwPresenterDefinition, again with a new
 * DefinitionContext and the request's parameters.
 */
internal fun setNewPwCreator(parameters: DefinitionParameters): ISetNewPwPresenter = SetNewPwPresenterDefinition(DefinitionContext(), parameters)
/**
 * Recommended knowledge base list; returns a new KnowledgeBaseRecommendedPresenter.
 */
internal fun knowledgeBaseRecommendedCreator(parameters: DefinitionParameters): IKnowledgeBaseRecommendedPresenter = KnowledgeBaseRecommendedPresenter()
/**
 * Full knowledge base list presenter, built fresh and typed by its interface.
 */
internal fun knowledgeBaseFullCreator(parameters: DefinitionParameters): IKnowledgeBaseFullPresenter = KnowledgeBaseFullPresenter()
/**
 * Profile binding; a new ProfilePresenter per call.
 */
internal fun profileCreator(parameters: DefinitionParameters): IProfilePresenter = ProfilePresenter()
/**
 * More-about-you presenter, constructed with no arguments on each request.
 */
internal fun moreAboutYouCreator(parameters: DefinitionParameters): IMoreAboutYouPresenter = MoreAboutYouPresenter()
/**
 * Forgotten-password binding; returns a fresh ForgottenPasswordPresenter as
 * IForgottenPasswordPresenter.
 */
internal fun forgottenPasswordCreator(parameters: DefinitionParameters): IForgottenPasswordPresenter = ForgottenPasswordPresenter()
/**
 * Profile account presenter, newly built per call.
 */
internal fun profileAccountCreator(parameters: DefinitionParameters): IProfileAccountPresenter = ProfileAccountPresenter()
/**
 * Account modification presenter; each call constructs ProfileAccountModifyPresenter anew.
 */
internal fun profileAccountModifyCreator(parameters: DefinitionParameters): IProfileAccountModifyPresenter = ProfileAccountModifyPresenter()
/**
 * Password change presenter for the account screen, returned as its interface.
 */
internal fun profileAccountChangePwCreator(parameters: DefinitionParameters): IProfileAccountChangePwPresenter = ProfileAccountChangePwPresenter()
/**
 * Children list in the profile; a new ProfileChildrenPresenter per request.
 */
internal fun profileChildrenCreator(parameters: DefinitionParameters): IProfileChildrenPresenter = ProfileChildrenPresenter()
/**
 * Platform registration confirmation presenter, constructed fresh on each call.
 */
internal fun platformRegistrationConfirmationCreator(parameters: DefinitionParameters): IPlatformRegistrationConfirmationPresenter = PlatformRegistrationConfirmationPresenter()
/**
 * Permission error presenter for platform registration; a new instance each time.
 */
internal fun platformPermissionErrorCreator(parameters: DefinitionParameters): IPlatformPermissionErrorPresenter = PlatformPermissionErrorPresenter()
/**
 * Article details binding used by the article screen's injected presenter; builds a new
 * ArticleDetailsPresenter.
 */
internal fun articleDetailsCreator(parameters: DefinitionParameters): IArticleDetailsPresenter = ArticleDetailsPresenter()
/**
 * Knowledge base search presenter, returned through IKnowledgeBaseSearchPresenter.
 */
internal fun knowledgeBaseSearchCreator(parameters: DefinitionParameters): IKnowledgeBaseSearchPresenter = KnowledgeBaseSearchPresenter()
/**
 * Article sub-category list presenter, freshly constructed per call.
 */
internal fun articleSubCategoriesCreator(parameters: DefinitionParameters): IArticleSubCategoriesPresenter = ArticleSubCategoriesPresenter()
/**
 * Terms presenter; no arguments, new instance on each request.
 */
internal fun termsCreator(parameters: DefinitionParameters): ITermsPresenter = TermsPresenter()
/**
 * Related forum list presenter, created anew each call.
 */
internal fun forumRelatedCreator(parameters: DefinitionParameters): IForumRelatedPresenter = ForumRelatedPresenter()
/**
 * Full forum list binding; returns a new ForumFullPresenter.
 */
internal fun forumFullCreator(parameters: DefinitionParameters): IForumFullPresenter = ForumFullPresenter()
/**
 * Forum search presenter, constructed with no arguments.
 */
internal fun forumSearchCreator(parameters: DefinitionParameters): IForumSearchPresenter = ForumSearchPresenter()
/**
 * Conversation details presenter; each call yields a separate ForumConversationDetailsPresenter.
 */
internal fun forumConversationDetailsCreator(parameters: DefinitionParameters): IForumConversationDetailsPresenter = ForumConversationDetailsPresenter()
/**
 * Sub-conversation category presenter, typed by its interface.
 */
internal fun forumSubConversationCategoryCreator(parameters: DefinitionParameters): IForumSubConversationCategoryPresenter = ForumSubConversationCategoryPresenter()
/**
 * Forum comments presenter, newly built per request.
 */
internal fun forumCommentsCreator(parameters: DefinitionParameters): IForumCommentsPresenter = ForumCommentsPresenter()
/**
 * Rules-and-alias presenter for the forum; fresh instance each time.
 */
internal fun forumRulesAndAliasCreator(parameters: DefinitionParameters): IForumRulesAndAliasPresenter = ForumRulesAndAliasPresenter()
/**
 * Comment editing presenter, exposed as IForumEditCommentPresenter.
 */
internal fun forumEditCommentCreator(parameters: DefinitionParameters): IForumEditCommentPresenter = ForumEditCommentPresenter()
/**
 * Mother symptom tracking presenter, constructed on each call.
 */
internal fun trackingSymptomsMotherCreator(parameters: DefinitionParameters): ITrackingSymptomsMotherPresenter = TrackingSymptomsMotherPresenter()
/**
 * Child symptom tracking binding; returns a new TrackingSymptomsChildPresenter.
 */
internal fun trackingSymptomsChildCreator(parameters: DefinitionParameters): ITrackingSymptomsChildPresenter = TrackingSymptomsChildPresenter()
/**
 * Fetus symptom tracking presenter, freshly created per request.
 */
internal fun trackingSymptomsFetusCreator(parameters: DefinitionParameters): ITrackingSymptomsFetusPresenter = TrackingSymptomsFetusPresenter()
/**
 * Single tracking day presenter; a new instance each call.
 */
internal fun trackingDayCreator(parameters: DefinitionParameters): ITrackingDayPresenter = TrackingDayPresenter()
/**
 * Tracking day list presenter, returned through ITrackingDayListPresenter.
 */
internal fun trackingDayListCreator(parameters: DefinitionParameters): ITrackingDayListPresenter = TrackingDayListPresenter()
/**
 * Child meal entry presenter, constructed with no arguments.
 */
internal fun trackingChildMealCreator(parameters: DefinitionParameters): ITrackingChildMealPresenter = TrackingChildMealPresenter()
/**
 * Child meal summaries list; each call builds TrackingChildMealSummariesListPresenter anew.
 */
internal fun trackingChildMealSummariesListCreator(parameters: DefinitionParameters): ITrackingChildMealSummariesListPresenter = TrackingChildMealSummariesListPresenter()
/**
 * Daily meals list presenter for a child, freshly created.
 */
internal fun trackingChildDailyMealsListCreator(parameters: DefinitionParameters): ITrackingChildDailyMealsListPresenter = TrackingChildDailyMealsListPresenter()
/**
 * Child growth entry presenter, new on every request.
 */
internal fun trackingChildGrowthCreator(parameters: DefinitionParameters): ITrackingChildGrowthPresenter = TrackingChildGrowthPresenter()
/**
 * Birth calculator binding; returns a new TrackingBirthCalculatorPresenter.
 */
internal fun trackingBirthCalculatorCreator(parameters: DefinitionParameters): ITrackingBirthCalculatorPresenter = TrackingBirthCalculatorPresenter()
/**
 * Mother body model entry presenter, constructed per call.
 */
internal fun trackingMotherAddBodyModelCreator(parameters: DefinitionParameters): ITrackingMotherAddBodyModelPresenter = TrackingMotherAddBodyModelPresenter()
/**
 * Weekly weight details presenter for the mother, typed by its interface.
 */
internal fun trackingMotherWeeklyWeightDetailsCreator(parameters: DefinitionParameters): ITrackingMotherWeeklyWeightDetailsPresenter = TrackingMotherWeeklyWeightDetailsPresenter()
/**
 * Add-child popup presenter; a fresh AddChildPopupPresenter each time.
 */
internal fun addChildPopupCreator(parameters: DefinitionParameters): IAddChildPopupPresenter = AddChildPopupPresenter()
/**
 * Weekly weight list presenter, newly built per request.
 */
internal fun trackingMotherWeeklyWeightListCreator(parameters: DefinitionParameters): ITrackingMotherWeeklyWeightListPresenter = TrackingMotherWeeklyWeightListPresenter()
/**
 * Child growth list presenter, constructed with no arguments.
 */
internal fun trackingChildGrowthListCreator(parameters: DefinitionParameters): ITrackingChildGrowthListPresenter = TrackingChildGrowthListPresenter()
/**
 * Child-has-arrived presenter, returned as ITrackingChildHasArrivedPresenter.
 */
internal fun trackingChildHasArrivedCreator(parameters: DefinitionParameters): ITrackingChildHasArrivedPresenter = TrackingChildHasArrivedPresenter()
/**
 * Consulting list presenter; a new instance on each call.
 */
internal fun consultingListCreator(parameters: DefinitionParameters): IConsultingListPresenter = ConsultingListPresenter()
/**
 * Consultant details binding; builds ConsultantDetailsPresenter fresh.
 */
internal fun consultantDetailsCreator(parameters: DefinitionParameters): IConsultantDetailsPresenter = ConsultantDetailsPresenter()
/**
 * Consulting form presenter, created anew per request.
 */
internal fun consultingFormCreator(parameters: DefinitionParameters): IConsultingFormPresenter = ConsultingFormPresenter()
/**
 * Zoom image presenter from the base package, returned through its interface.
 */
internal fun zoomImageCreator(parameters: DefinitionParameters): IZoomImagePresenter = ZoomImagePresenter()
/**
 * Coupon details presenter, constructed on every call.
 */
internal fun couponDetailsCreator(parameters: DefinitionParameters): ICouponDetailsPresenter = CouponDetailsPresenter()
/**
 * Profile coupon list presenter; each call returns a separate instance.
 */
internal fun profileCouponCreator(parameters: DefinitionParameters): IProfileCouponPresenter = ProfileCouponPresenter()
/**
 * Auth interactor binding; a new AuthInteractor per call, exposed only as IAuthInteractor.
 */
internal fun authInteractorCreator(parameters: DefinitionParameters): IAuthInteractor = AuthInteractor()
/**
 * Profile interactor, constructed with no arguments each time.
 */
internal fun profileInteractorCreator(parameters: DefinitionParameters): IProfileInteractor = ProfileInteractor()
/**
 * Article interactor, typed as IArticleInteractor.
 */
internal fun articleInteractorCreator(parameters: DefinitionParameters): IArticleInteractor = ArticleInteractor()
/**
 * Forum interactor; every call builds a fresh ForumInteractor.
 */
internal fun forumInteractorCreator(parameters: DefinitionParameters): IForumInteractor = ForumInteractor()
/**
 * Image interactor, returned through IImageInteractor.
 */
internal fun imageInteractorCreator(parameters: DefinitionParameters): IImageInteractor = ImageInteractor()
/**
 * Tracking interactor, newly constructed per request.
 */
internal fun trackingInteractorCreator(parameters: DefinitionParameters): ITrackingInteractor = TrackingInteractor()
/**
 * Consulting interactor; a new ConsultingInteractor on each call.
 */
internal fun consultingInteractorCreator(parameters: DefinitionParameters): IConsultingInteractor = ConsultingInteractor()
/**
 * The formatter binding delegates to FormatterDefinition with a new DefinitionContext; callers see
 * only IFormatter.
 */
internal fun formatterCreator(parameters: DefinitionParameters): IFormatter = FormatterDefinition(DefinitionContext(), parameters)
/**
 * Bound to the concrete ClientExceptionBuilder type rather than an interface, and built by
 * ClientExceptionBuilderDefinition from the request's parameters.
 */
internal fun clientExceptionBuilderCreator(parameters: DefinitionParameters): ClientExceptionBuilder = ClientExceptionBuilderDefinition(DefinitionContext(), parameters)
/**
 * The backend service comes from BackendServiceDefinition with a fresh DefinitionContext; callers
 * see IBackendService.
 */
internal fun backendServiceCreator(parameters: DefinitionParameters): IBackendService = BackendServiceDefinition(DefinitionContext(), parameters)
/**
 * Also bound by class, FacebookHelper; FacebookHelperDefinition receives a new DefinitionContext
 * and the parameters.
 */
internal fun facebookHelperCreator(parameters: DefinitionParameters): FacebookHelper = FacebookHelperDefinition(DefinitionContext(), parameters)
