/*
 * Marks the new-password screen as a base screen with no extra members.
 */
package hu.belnenia.miluklub.presentation.setnewpw

import hu.belnenia.miluklub.presentation.base.IBaseScreen

interface ISetNewPwActivity: IBaseScreen
