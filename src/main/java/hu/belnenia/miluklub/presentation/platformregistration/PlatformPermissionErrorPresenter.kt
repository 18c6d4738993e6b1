/*
 * Presenter for the permission-error screen, relying entirely on base presenter behaviour.
 */
package hu.belnenia.miluklub.presentation.platformregistration

import hu.belnenia.miluklub.presentation.base.BasePresenter

class PlatformPermissionErrorPresenter : BasePresenter(), IPlatformPermissionErrorPresenter
