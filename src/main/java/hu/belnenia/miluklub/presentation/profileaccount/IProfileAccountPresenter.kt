/*
 * Account presenter contract, adding nothing to IBasePresenter.
 */
package hu.belnenia.miluklub.presentation.profileaccount

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface IProfileAccountPresenter : IBasePresenter
