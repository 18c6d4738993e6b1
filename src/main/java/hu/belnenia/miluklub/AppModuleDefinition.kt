/*
 * Registers the application's object graph with Koin. Each entry maps a type to a creator function
 * and declares it as a single, so Koin builds it on the first request and hands that same instance
 * to every later request. The bindings cover screen presenters, interactors and a few shared
 * helpers. Each type is declared once, so no definition shadows another. Nothing here runs until
 * the module is handed to Koin and a type is first looked up.
 */
package hu.belnenia.miluklub

import hu.belnenia.miluklub.communication.IBackendService
import hu.belnenia.miluklub.interactor.article.IArticleInteractor
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.interactor.clientsession.ClientExceptionBuilder
import hu.belnenia.miluklub.interactor.consulting.IConsultingInteractor
import hu.belnenia.miluklub.interactor.forum.IForumInteractor
import hu.belnenia.miluklub.interactor.image.IImageInteractor
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.interactor.tracking.ITrackingInteractor
import hu.belnenia.miluklub.presentation.actual.IActualPresenter
import hu.belnenia.miluklub.presentation.articledetails.IArticleDetailsPresenter
import hu.belnenia.miluklub.presentation.articlesubcategories.IArticleSubCategoriesPresenter
import hu.belnenia.miluklub.presentation.auth.IAuthPresenter
import hu.belnenia.miluklub.presentation.base.IZoomImagePresenter
import hu.belnenia.miluklub.presentation.consulting.IConsultantDetailsPresenter
import hu.belnenia.miluklub.presentation.consulting.IConsultingFormPresenter
import hu.belnenia.miluklub.presentation.consulting.IConsultingListPresenter
import hu.belnenia.miluklub.presentation.coupon.ICouponDetailsPresenter
import hu.belnenia.miluklub.presentation.forgottenpassword.IForgottenPasswordPresenter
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
import hu.belnenia.miluklub.presentation.login.ILoginPresenter
import hu.belnenia.miluklub.presentation.moreaboutyou.IMoreAboutYouPresenter
import hu.belnenia.miluklub.presentation.onboarding.IOnboardingPresenter
import hu.belnenia.miluklub.presentation.pinentry.IPinEntryPresenter
import hu.belnenia.miluklub.presentation.platformregistration.IPlatformPermissionErrorPresenter
import hu.belnenia.miluklub.presentation.platformregistration.IPlatformRegistrationConfirmationPresenter
import hu.belnenia.miluklub.presentation.profile.IProfilePresenter
import hu.belnenia.miluklub.presentation.profileaccount.IProfileAccountPresenter
import hu.belnenia.miluklub.presentation.profileaccountchangepw.IProfileAccountChangePwPresenter
import hu.belnenia.miluklub.presentation.profileaccountmodify.IProfileAccountModifyPresenter
import hu.belnenia.miluklub.presentation.profilechildren.IProfileChildrenPresenter
import hu.belnenia.miluklub.presentation.profilecoupon.IProfileCouponPresenter
import hu.belnenia.miluklub.presentation.registration.IRegistrationPresenter
import hu.belnenia.miluklub.presentation.setnewpw.ISetNewPwPresenter
import hu.belnenia.miluklub.presentation.socialloginfailed.ISocialLoginFailedPresenter
import hu.belnenia.miluklub.presentation.splash.ISplashPresenter
import hu.belnenia.miluklub.presentation.terms.ITermsPresenter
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
import hu.belnenia.miluklub.util.FacebookHelper
import hu.belnenia.miluklub.util.IFormatter

import org.koin.dsl.module

/**
 * `internal` limits this value to the compilation module, so code there must pass it to Koin's
 * module loading. Declaration order inside the block does not decide creation order; instances
 * appear in the order they are first looked up.
 */
internal val appModuleDefinition = module {
    // The lambda's `it` holds the parameters given with the first lookup of this type, for example
    // through parametersOf. Because the definition is a single, parameters given on any later
    // lookup are ignored and the cached instance is returned. If a creator reads a parameter that
    // the first caller did not supply, resolution fails at that lookup, not at startup.
    single<ISplashPresenter> { splashCreator(it) }
    single<IOnboardingPresenter> { onboardingCreator(it) }
    single<IRegistrationPresenter> { registrationCreator(it) }
    single<ILoginPresenter> { loginCreator(it) }
    single<IAuthPresenter> { authCreator(it) }
    single<IActualPresenter> { actualCreator(it) }
    single<IPinEntryPresenter> { pinEntryCreator(it) }
    single<ISocialLoginFailedPresenter> { socialLoginFailedCreator(it) }
    single<ISetNewPwPresenter> { setNewPwCreator(it) }
    single<IKnowledgeBaseRecommendedPresenter> { knowledgeBaseRecommendedCreator(it) }
    single<IKnowledgeBaseFullPresenter> { knowledgeBaseFullCreator(it) }
    // Presenters bound as singles outlive the screens that use them. Any state a presenter keeps
    // between calls therefore carries over when the same kind of screen is opened again, or when a
    // second screen asks for the same interface.
    single<IProfilePresenter> { profileCreator(it) }
    single<IMoreAboutYouPresenter> { moreAboutYouCreator(it) }
    single<IForgottenPasswordPresenter> { forgottenPasswordCreator(it) }
    single<IProfileAccountPresenter> { profileAccountCreator(it) }
    single<IProfileAccountModifyPresenter> { profileAccountModifyCreator(it) }
    single<IProfileAccountChangePwPresenter> { profileAccountChangePwCreator(it) }
    single<IProfileChildrenPresenter> { profileChildrenCreator(it) }
    single<IPlatformRegistrationConfirmationPresenter> { platformRegistrationConfirmationCreator(it) }
    single<IPlatformPermissionErrorPresenter> { platformPermissionErrorCreator(it) }
    single<IArticleDetailsPresenter> { articleDetailsCreator(it) }
    single<IKnowledgeBaseSearchPresenter> { knowledgeBaseSearchCreator(it) }
    single<IArticleSubCategoriesPresenter> { articleSubCategoriesCreator(it) }
    single<ITermsPresenter> { termsCreator(it) }
    // These forum bindings, like the rest, are keyed only by interface type with no qualifier. A
    // second implementation of any of these interfaces would need a named definition, or it would
    // collide with the existing binding.
    single<IForumRelatedPresenter> { forumRelatedCreator(it) }
    single<IForumFullPresenter> { forumFullCreator(it) }
    single<IForumSearchPresenter> { forumSearchCreator(it) }
    single<IForumConversationDetailsPresenter> { forumConversationDetailsCreator(it) }
    single<IForumSubConversationCategoryPresenter> { forumSubConversationCategoryCreator(it) }
    single<IForumCommentsPresenter> { forumCommentsCreator(it) }
    single<IForumRulesAndAliasPresenter> { forumRulesAndAliasCreator(it) }
    single<IForumEditCommentPresenter> { forumEditCommentCreator(it) }
    // Mother, child and fetus symptom presenters are three separate interfaces, so each gets its
    // own single instance rather than one shared object.
    single<ITrackingSymptomsMotherPresenter> { trackingSymptomsMotherCreator(it) }
    single<ITrackingSymptomsChildPresenter> { trackingSymptomsChildCreator(it) }
    single<ITrackingSymptomsFetusPresenter> { trackingSymptomsFetusCreator(it) }
    single<ITrackingDayPresenter> { trackingDayCreator(it) }
    single<ITrackingDayListPresenter> { trackingDayListCreator(it) }
    single<ITrackingChildMealPresenter> { trackingChildMealCreator(it) }
    single<ITrackingChildMealSummariesListPresenter> { trackingChildMealSummariesListCreator(it) }
    single<ITrackingChildDailyMealsListPresenter> { trackingChildDailyMealsListCreator(it) }
    single<ITrackingChildGrowthPresenter> { trackingChildGrowthCreator(it) }
    single<ITrackingBirthCalculatorPresenter> { trackingBirthCalculatorCreator(it) }
    single<ITrackingMotherAddBodyModelPresenter> { trackingMotherAddBodyModelCreator(it) }
    single<ITrackingMotherWeeklyWeightDetailsPresenter> { trackingMotherWeeklyWeightDetailsCreator(it) }
    // The child popup presenter sits among the tracking bindings, but its position in the list
    // changes nothing; Koin resolves by type, not by order.
    single<IAddChildPopupPresenter> { addChildPopupCreator(it) }
    single<ITrackingMotherWeeklyWeightListPresenter> { trackingMotherWeeklyWeightListCreator(it) }
    single<ITrackingChildGrowthListPresenter> { trackingChildGrowthListCreator(it) }
    single<ITrackingChildHasArrivedPresenter> { trackingChildHasArrivedCreator(it) }
    // Consulting list, consultant details and consulting form presenters are independent singles,
    // so each is built only when its own interface is first requested.
    single<IConsultingListPresenter> { consultingListCreator(it) }
    single<IConsultantDetailsPresenter> { consultantDetailsCreator(it) }
    single<IConsultingFormPresenter> { consultingFormCreator(it) }
    single<IZoomImagePresenter> { zoomImageCreator(it) }
    single<ICouponDetailsPresenter> { couponDetailsCreator(it) }
    single<IProfileCouponPresenter> { profileCouponCreator(it) }
    // Interactor bindings follow the presenters, but their place in the list has no effect. Koin
    // creates any single when it is first looked up, whichever definition asks for it first.
    single<IAuthInteractor> { authInteractorCreator(it) }
    single<IProfileInteractor> { profileInteractorCreator(it) }
    single<IArticleInteractor> { articleInteractorCreator(it) }
    single<IForumInteractor> { forumInteractorCreator(it) }
    single<IImageInteractor> { imageInteractorCreator(it) }
    single<ITrackingInteractor> { trackingInteractorCreator(it) }
    single<IConsultingInteractor> { consultingInteractorCreator(it) }
    // IFormatter is a single shared by every component that looks it up, so any configuration or
    // state it holds applies to all of them at once.
    single<IFormatter> { formatterCreator(it) }
    // ClientExceptionBuilder is bound under its own class rather than an interface. Lookups must
    // ask for exactly that type, because requesting a supertype or an interface it implements will
    // not find it.
    single<ClientExceptionBuilder> { clientExceptionBuilderCreator(it) }
    // IBackendService is a single, so whatever its creator sets up during construction happens
    // once per Koin context. All callers share that one instance.
    single<IBackendService> { backendServiceCreator(it) }
    // Like ClientExceptionBuilder, FacebookHelper is bound only under its own class, so callers
    // must request FacebookHelper itself to receive the shared instance.
    single<FacebookHelper> { facebookHelperCreator(it) }
}
