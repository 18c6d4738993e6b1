package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.SymptomDiaryModel

/**
 * Event which signals the successful processing of the symptom diary entry for a date.
 */
data class EventGetTrackingSymptomsDiaryForDateSuccess(
        val symptomDiaryModel: SymptomDiaryModel?,
        val shouldSaveAfterwards: Boolean)
