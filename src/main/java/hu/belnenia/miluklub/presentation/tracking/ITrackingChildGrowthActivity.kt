/*
 * Screen contract for one growth diary entry: it receives a month's diary, which may be null,
 * along with a save-afterwards flag, and exposes a save step.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.GrowthDiaryModel

interface ITrackingChildGrowthActivity : IBaseScreen {

    var childId: Long?

    fun handleGrowthDiaryForMonthResult(growthDiaryResult: GrowthDiaryModel?, shouldSaveAfterwards: Boolean)
    fun handleSaveSequence()
}
