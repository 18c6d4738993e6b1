package hu.belnenia.miluklub.presentation.tracking

import android.content.ComponentCallbacks

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Resolves the presenter from the Koin container of the given component
 */
internal class PresenterInjection(private val callbacks: ComponentCallbacks,
                                                  private val qualifier: Qualifier?, private val scope: Scope, private val parameters: ParametersDefinition?
) : () -> ITrackingChildMealPresenter? {
    /**
     * Each call asks the given scope of the Koin container again, keyed by the interface type; nothing is
     * cached here.
     */
    override fun invoke(): ITrackingChildMealPresenter? {
        return scope.get<ITrackingChildMealPresenter>(ITrackingChildMealPresenter::class, qualifier, parameters)
    }
}
