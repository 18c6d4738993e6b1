package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.SymptomDiaryModel

import java.util.ArrayList

/**
 * Event which signals the successful processing of the symptom diary entries.
 */
data class EventGetTrackingSymptomsDiarySuccess(val symptomDiaries: ArrayList<SymptomDiaryModel>, val contentCount: Int)
