/*
 * Data class pairing GrowthDiaryModel entries with a contentCount supplied separately from the
 * list.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.GrowthDiaryModel

import java.util.ArrayList

data class EventGetGrowthDiariesSuccess(val growthDiaries: ArrayList<GrowthDiaryModel>, val contentCount: Int)
