/*
 * Wraps a consultant list that may itself be null rather than empty.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.SpecialistModel

data class EventGetConsultantsSuccess(
    val consultants: ArrayList<SpecialistModel>?
)
