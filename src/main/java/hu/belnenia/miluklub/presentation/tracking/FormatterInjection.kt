package hu.belnenia.miluklub.presentation.tracking

import android.content.ComponentCallbacks

import hu.belnenia.miluklub.util.IFormatter

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Resolves the formatter from the Koin container of the given component
 */
internal class FormatterInjection(private val callbacks: ComponentCallbacks,
                                                  private val qualifier: Qualifier?, private val scope: Scope, private val parameters: ParametersDefinition?
) : () -> IFormatter? {
    /**
     * Each call asks the given scope of the Koin container again, keyed by the interface type; nothing is
     * cached here.
     */
    override fun invoke(): IFormatter? {
        return scope.get<IFormatter>(IFormatter::class, qualifier, parameters)
    }
}
