/*
 * Returns Jackson NamedType subtype registrations; no entries are added, so the array is always
 * empty.
 */
package mobil.bff.controllers.stub

import com.fasterxml.jackson.databind.jsontype.NamedType

class RegisterSubtypes {

    fun register(): Array<NamedType> {

        val subtypes = ArrayList<NamedType>()

        return subtypes.toTypedArray()
    }
}
