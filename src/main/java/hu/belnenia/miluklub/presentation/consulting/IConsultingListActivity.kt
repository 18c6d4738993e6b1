/*
 * Contract the list presenter calls back on: profile icon toggling and delivering the loaded
 * consultants.
 */
package hu.belnenia.miluklub.presentation.consulting

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.SpecialistModel

interface IConsultingListActivity : IBaseScreen {
    fun showProfileIcon()
    fun hideProfileIcon()
    fun handleConsultantsResult(consultants: ArrayList<SpecialistModel>)
}
