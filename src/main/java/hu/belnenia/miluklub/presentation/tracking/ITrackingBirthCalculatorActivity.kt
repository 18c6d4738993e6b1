/*
 * Screen contract for the birth calculator; the child result it receives may be null.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.ChildModel

interface ITrackingBirthCalculatorActivity : IBaseScreen {

    fun setChildResult(child: ChildModel?)
}
