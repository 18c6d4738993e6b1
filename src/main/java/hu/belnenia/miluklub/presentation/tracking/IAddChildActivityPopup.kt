/*
 * Screen contract through which the add-child presenter returns a saved or edited child.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.ChildModel

interface IAddChildActivityPopup : IBaseScreen {

    fun handleChildResult(childModel: ChildModel)
}
