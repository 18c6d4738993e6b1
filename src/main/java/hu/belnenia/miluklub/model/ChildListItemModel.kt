/*
 * List item for a child that adds birth status and gender to the shared base fields. The
 * four-argument constructor fills these and sets EDIT mode.
 */
package hu.belnenia.miluklub.model

import hu.belnenia.miluklub.enums.ChildDetailMode
import hu.belnenia.miluklub.stub.Gender

import java.util.Date

class ChildListItemModel() : BaseChildListItemModel() {

    var isBorn: Boolean = false

    var gender: Gender? = null

    constructor(name: String?, isBorn: Boolean, birthDate: Date?, gender: Gender?) : this() {
        this.name = name
        // Both a null name and an empty name throw here, through !! and substring(0, 1)
        // respectively.
        this.initial = name!!.substring(0, 1)
        this.birthDate = birthDate
        this.isBorn = isBorn
        this.gender = gender
        this.mode = ChildDetailMode.EDIT
    }
}
