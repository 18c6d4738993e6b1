/*
 * Koin definition function that returns a new Formatter typed as IFormatter and ignores the
 * context and parameters it receives.
 */
package hu.belnenia.miluklub

import hu.belnenia.miluklub.util.Formatter
import hu.belnenia.miluklub.util.IFormatter

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object FormatterDefinition : (DefinitionContext, DefinitionParameters) -> IFormatter {
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters): IFormatter =
        Formatter()
}
