/*
 * Supplies an open base for interactors: subclasses get the event bus, network helper and backend
 * service, each resolved lazily from Koin on first access.
 */
package hu.belnenia.miluklub.interactor.base

import de.greenrobot.event.EventBus

import hu.belnenia.cvframeworklibrary.utility.CvNetworkHelper
import hu.belnenia.miluklub.communication.IBackendService

import org.koin.core.KoinComponent
import org.koin.core.inject

open class BaseInteractor : IBaseInteractor, KoinComponent {

    val eventBus: EventBus by inject()

    val networkHelper: CvNetworkHelper by inject()

    val backendService: IBackendService by inject()

}
