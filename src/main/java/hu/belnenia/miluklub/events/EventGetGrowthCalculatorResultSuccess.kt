/*
 * Data class wrapping a single PercentileResultModel, which the creator may leave null.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.PercentileResultModel

data class EventGetGrowthCalculatorResultSuccess(val percentileResultModel: PercentileResultModel?)
