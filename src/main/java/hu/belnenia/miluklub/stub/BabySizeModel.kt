/*
 * Mutable holder for a name and an image URL with value equality: two instances are equal, and
 * hash alike, when both fields match, nulls included.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class BabySizeModel {
    var name: String? = null
    var imageURL: String? = null

    override fun toString(): String {
        return "BabySizeModel(name=$name, imageURL=$imageURL)"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is BabySizeModel) return false
        return name == other.name && imageURL == other.imageURL
    }

    override fun hashCode(): Int {
        return Objects.hash(name, imageURL)
    }
}
