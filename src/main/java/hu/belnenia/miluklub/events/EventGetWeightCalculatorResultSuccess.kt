package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.WeightCalculatorResultModel

/**
 * Event which signals the successful processing of the weight calculator result.
 */
data class EventGetWeightCalculatorResultSuccess(val weightCalculatorResultModel: WeightCalculatorResultModel?)
