/*
 * Koin definition function that answers requests for ISocialLoginFailedPresenter with a new
 * SocialLoginFailedPresenter per invocation.
 */
package hu.belnenia.miluklub

import hu.belnenia.miluklub.presentation.socialloginfailed.ISocialLoginFailedPresenter
import hu.belnenia.miluklub.presentation.socialloginfailed.SocialLoginFailedPresenter

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object SocialLoginFailedPresenterDefinition :
    (DefinitionContext, DefinitionParameters) -> ISocialLoginFailedPresenter {
    /**
     * The presenter is built with no arguments, so anything passed through the parameters is
     * discarded.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters): ISocialLoginFailedPresenter =
        SocialLoginFailedPresenter()
}
