/*
 * Koin definition function that supplies IPinEntryPresenter by constructing a new
 * PinEntryPresenter on each call.
 */
package hu.belnenia.miluklub

import hu.belnenia.miluklub.presentation.pinentry.IPinEntryPresenter
import hu.belnenia.miluklub.presentation.pinentry.PinEntryPresenter

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object PinEntryPresenterDefinition : (DefinitionContext, DefinitionParameters) -> IPinEntryPresenter {
    /**
     * The presenter takes no constructor arguments, so the context and parameters go unused.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters): IPinEntryPresenter =
        PinEntryPresenter()
}
