/*
 * Carries a single consultant result, which may be null.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.SpecialistModel

data class EventGetConsultantByIdSuccess(
    val consultant: SpecialistModel?
)
