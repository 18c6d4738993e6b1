/*
 * Koin definition function that builds the app's IBackendService by returning a new BackendService
 * on every call.
 */
package hu.belnenia.miluklub

import hu.belnenia.miluklub.communication.BackendService
import hu.belnenia.miluklub.communication.IBackendService

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object BackendServiceDefinition : (DefinitionContext, DefinitionParameters) -> IBackendService {
    /**
     * The context and parameters are ignored.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters): IBackendService =
        BackendService()
}
