/*
 * Koin definition function that resolves ISetNewPwPresenter to a freshly constructed
 * SetNewPwPresenter.
 */
package hu.belnenia.miluklub

import hu.belnenia.miluklub.presentation.setnewpw.ISetNewPwPresenter
import hu.belnenia.miluklub.presentation.setnewpw.SetNewPwPresenter

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object SetNewPwPresenterDefinition : (DefinitionContext, DefinitionParameters) -> ISetNewPwPresenter {
    /**
     * No values are read from the context or the parameters.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters): ISetNewPwPresenter =
        SetNewPwPresenter()
}
