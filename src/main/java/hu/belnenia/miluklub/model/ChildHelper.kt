/*
 * Converts between the ChildModel stub and ChildListItemModel. In the stub-to-item direction it
 * also derives birth status, an initial and EDIT mode.
 */
package hu.belnenia.miluklub.model

import hu.belnenia.miluklub.enums.ChildDetailMode
import hu.belnenia.miluklub.stub.ChildModel

import java.util.Date

class ChildHelper {

    companion object {
        fun convertChildFromStub(from: ChildModel): ChildListItemModel {
            val model = ChildListItemModel()
            model.id = from.id
            model.name = from.name
            model.birthDate = from.birthDate
            // The !! throws if the stub has no birthDate. A birth date at or before the current
            // moment gives true. For example, yesterday compares below now and gives true, while
            // next week gives false.
            model.isBorn = from.birthDate!!.compareTo(Date()) <= 0
            model.gender = from.gender
            // Only the first character is used, so "Anna" gives "A". A null or empty name leaves
            // initial at its default.
            if (!from.name.isNullOrEmpty()) model.initial = from.name!![0].toString()
            model.mode = ChildDetailMode.EDIT
            return model
        }

        /**
         * isBorn, initial and mode are not copied back to the stub.
         */
        fun convertChildToStub(from: ChildListItemModel): ChildModel {
            val model = ChildModel()
            model.id = from.id
            model.name = from.name
            model.birthDate = from.birthDate
            model.gender = from.gender
            return model
        }
    }
}
