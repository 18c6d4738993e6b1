/*
 * Presenter contract for the permission-error screen, adding nothing beyond the base presenter.
 */
package hu.belnenia.miluklub.presentation.platformregistration

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface IPlatformPermissionErrorPresenter : IBasePresenter
