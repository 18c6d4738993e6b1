/*
 * Koin definition function that produces a ClientExceptionBuilder, constructing a fresh instance
 * on each invocation.
 */
package hu.belnenia.miluklub

import hu.belnenia.miluklub.interactor.clientsession.ClientExceptionBuilder

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object ClientExceptionBuilderDefinition :
    (DefinitionContext, DefinitionParameters) -> ClientExceptionBuilder {
    /**
     * Neither the definition context nor the passed parameters affect the result.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters): ClientExceptionBuilder =
        ClientExceptionBuilder()
}
