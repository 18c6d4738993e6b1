/*
 * A marker interface with no members, implemented by BaseInteractor as a common type.
 */
package hu.belnenia.miluklub.interactor.base

interface IBaseInteractor
