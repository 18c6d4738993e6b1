/*
 * Screen contract for the consultant detail view: profile icon toggling and showing one
 * consultant, which may be null.
 */
package hu.belnenia.miluklub.presentation.consulting

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.SpecialistModel

interface IConsultantDetailActivity : IBaseScreen {
    fun showProfileIcon()
    fun hideProfileIcon()
    fun handleConsultantResult(consultant: SpecialistModel?)
}
