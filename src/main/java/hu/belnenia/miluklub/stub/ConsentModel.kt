/*
 * Mutable consent record pairing an id and a ConsentType with its content text, equal only when
 * all three fields match.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class ConsentModel {
    var id: Long? = null
    /**
     * Null until set; compared together with id and content in equals.
     */
    var consentType: ConsentType? = null
    var content: String? = null

    override fun toString(): String {
        return "ConsentModel(id=$id, consentType=$consentType, content=$content)"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is ConsentModel) return false
        return id == other.id && consentType == other.consentType && content == other.content
    }

    override fun hashCode(): Int {
        return Objects.hash(id, consentType, content)
    }
}
