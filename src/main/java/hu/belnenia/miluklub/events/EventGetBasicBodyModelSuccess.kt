/*
 * Carries one BasicBodyModel, and null is a valid value for it.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.BasicBodyModel

data class EventGetBasicBodyModelSuccess(val body: BasicBodyModel?)
