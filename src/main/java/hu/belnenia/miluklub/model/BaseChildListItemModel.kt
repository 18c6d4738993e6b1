package hu.belnenia.miluklub.model

import hu.belnenia.miluklub.enums.ChildDetailMode

import java.util.Date

/**
 * A row of the child list: an existing child (ChildListItemModel) or the add row (AddChildModel).
 */
open class BaseChildListItemModel {
    var id: Long? = null
    var name: String? = null
    var initial: String? = null
    var birthDate: Date? = null
    var mode: ChildDetailMode? = null
}
