package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.SymptomDiaryModel

/**
 * Event which signals the successful processing of the set symptom diary.
 */
data class EventGetSymptomsDiarySuccess(val symptomDiary: SymptomDiaryModel)
