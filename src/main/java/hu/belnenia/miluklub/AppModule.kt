/*
 * Registers the app's screen presenters in the Koin dependency container, each bound to its own
 * interface so callers ask for the interface, not the concrete class. AppModule is the single
 * object the framework reads through IApplicationModule: it gives a thread pool size and a Koin
 * Module. The Module returned through modules is appModuleDefinition. The presenter bindings are
 * built separately in presenterModule, so a caller's bindings depend on which of the two
 * properties it reads.
 */
package hu.belnenia.miluklub

import hu.belnenia.cvframeworklibrary.IApplicationModule
import hu.belnenia.miluklub.presentation.articledetails.ArticleDetailsPresenter
import hu.belnenia.miluklub.presentation.articledetails.IArticleDetailsPresenter
import hu.belnenia.miluklub.presentation.articlesubcategories.ArticleSubCategoriesPresenter
import hu.belnenia.miluklub.presentation.articlesubcategories.IArticleSubCategoriesPresenter
import hu.belnenia.miluklub.presentation.forgottenpassword.ForgottenPasswordPresenter
import hu.belnenia.miluklub.presentation.forgottenpassword.IForgottenPasswordPresenter
import hu.belnenia.miluklub.presentation.forum.ForumFullPresenter
import hu.belnenia.miluklub.presentation.forum.ForumRelatedPresenter
import hu.belnenia.miluklub.presentation.forum.IForumFullPresenter
import hu.belnenia.miluklub.presentation.forum.IForumRelatedPresenter
import hu.belnenia.miluklub.presentation.knowledgebase.IKnowledgeBaseFullPresenter
import hu.belnenia.miluklub.presentation.knowledgebase.IKnowledgeBaseRecommendedPresenter
import hu.belnenia.miluklub.presentation.knowledgebase.IKnowledgeBaseSearchPresenter
import hu.belnenia.miluklub.presentation.knowledgebase.KnowledgeBaseFullPresenter
import hu.belnenia.miluklub.presentation.knowledgebase.KnowledgeBaseRecommendedPresenter
import hu.belnenia.miluklub.presentation.knowledgebase.KnowledgeBaseSearchPresenter
import hu.belnenia.miluklub.presentation.moreaboutyou.IMoreAboutYouPresenter
import hu.belnenia.miluklub.presentation.moreaboutyou.MoreAboutYouPresenter
import hu.belnenia.miluklub.presentation.onboarding.IOnboardingPresenter
import hu.belnenia.miluklub.presentation.onboarding.OnboardingPresenter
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
import hu.belnenia.miluklub.presentation.splash.ISplashPresenter
import hu.belnenia.miluklub.presentation.splash.SplashPresenter
import hu.belnenia.miluklub.presentation.terms.ITermsPresenter
import hu.belnenia.miluklub.presentation.terms.TermsPresenter

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * As a Kotlin object, AppModule exists once per process. Its property initializers run when the
 * object is first accessed, so both Module values are built once and every reader gets those same
 * instances.
 */
object AppModule : IApplicationModule {
    /**
     * Declared var, so any code holding AppModule can reassign it at runtime. Readers see whatever
     * value is current when they read it, not necessarily the starting 5.
     */
    override var threadPoolSize: Int = 5
    /**
     * Each single is created lazily on first request and then shared for the life of the Koin
     * context. State kept in a presenter therefore outlives the screen that used it, and a
     * reopened screen gets the same instance. The order of the declarations does not matter
     * because no constructor pulls anything from the container.
     * The program loads appModuleDefinition, which binds these presenters and every other type once.
     */
    override val modules: Module = appModuleDefinition
    /**
     * The module block runs when presenterModule is initialized. It records the definitions but
     * builds no presenters; each presenter is constructed only on its first resolution. Each
     * single binds under the interface type in angle brackets only. Resolving ISplashPresenter
     * therefore works, but asking for SplashPresenter by its concrete class finds no definition.
     */
    val presenterModule: Module = module {

        // Splash screen
        single<ISplashPresenter> { SplashPresenter() }

        // Onboarding and platform registration presenters are each registered as their own single.
        single<IOnboardingPresenter> { OnboardingPresenter() }
        // The confirmation presenter and the permission-error presenter below are distinct
        // singles, so state held in one is not reachable through the other.
        single<IPlatformRegistrationConfirmationPresenter> { PlatformRegistrationConfirmationPresenter() }
        single<IPlatformPermissionErrorPresenter> { PlatformPermissionErrorPresenter() }

        // Knowledge base - recommended for you
        single<IKnowledgeBaseRecommendedPresenter> { KnowledgeBaseRecommendedPresenter() }

        // Knowledge base - full
        single<IKnowledgeBaseFullPresenter> { KnowledgeBaseFullPresenter() }

        // Profile, extra personal details and forgotten password screens each resolve their own
        // presenter instance.
        single<IProfilePresenter> { ProfilePresenter() }
        single<IMoreAboutYouPresenter> { MoreAboutYouPresenter() }
        single<IForgottenPasswordPresenter> { ForgottenPasswordPresenter() }

        // Viewing, modifying and changing the password on the account use three separate
        // presenters. Data loaded by ProfileAccountPresenter is not automatically visible to the
        // modify or change-password presenters.
        single<IProfileAccountPresenter> { ProfileAccountPresenter() }
        single<IProfileAccountModifyPresenter> { ProfileAccountModifyPresenter() }
        single<IProfileAccountChangePwPresenter> { ProfileAccountChangePwPresenter() }

        // The children section of the profile has its own presenter, independent of the account
        // presenters above.
        single<IProfileChildrenPresenter> { ProfileChildrenPresenter() }

        // Article details
        single<IArticleDetailsPresenter> { ArticleDetailsPresenter() }

        // Terms
        single<ITermsPresenter> { TermsPresenter() }

        // Knowledge base - search results
        single<IKnowledgeBaseSearchPresenter> { KnowledgeBaseSearchPresenter() }

        // ArticleSubCategoriesPresenter
        single<IArticleSubCategoriesPresenter> { ArticleSubCategoriesPresenter() }

        // Related forum entries
        single<IForumRelatedPresenter> { ForumRelatedPresenter() }

        // Full forum
        single<IForumFullPresenter> { ForumFullPresenter() }

    }
}
