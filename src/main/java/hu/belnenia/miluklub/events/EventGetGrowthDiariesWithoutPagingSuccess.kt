/*
 * Data class pairing a GrowthDiaryModel list with a contentCount passed independently of the
 * list's size.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.GrowthDiaryModel

import java.util.ArrayList

data class EventGetGrowthDiariesWithoutPagingSuccess(val growthDiaries: ArrayList<GrowthDiaryModel>, val contentCount: Int)
