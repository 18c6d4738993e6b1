/*
 * Child list entry that a two-argument constructor marks as being in ADD mode.
 */
package hu.belnenia.miluklub.model

import hu.belnenia.miluklub.enums.ChildDetailMode

class AddChildModel : BaseChildListItemModel {

    /**
     * The no-argument constructor sets no fields, so mode keeps the base class value.
     */
    constructor()

    constructor(initial: String?, name: String?) {
        this.initial = initial
        this.name = name
        this.mode = ChildDetailMode.ADD
    }
}
