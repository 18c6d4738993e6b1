/*
 * Koin definition function that creates a new FacebookHelper on each invocation and ignores its
 * context and parameters.
 */
package hu.belnenia.miluklub

import hu.belnenia.miluklub.util.FacebookHelper

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object FacebookHelperDefinition : (DefinitionContext, DefinitionParameters) -> FacebookHelper {
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters): FacebookHelper =
        FacebookHelper()
}
