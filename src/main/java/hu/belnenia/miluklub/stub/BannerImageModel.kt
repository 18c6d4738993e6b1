/*
 * Mutable holder for one banner picture's URL, alt text and BannerImageType, compared by value
 * over all three fields.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class BannerImageModel {
    var imageUrl: String? = null
    var alt: String? = null
    /**
     * Null until set; two instances that both have a null type still count as matching on this
     * field.
     */
    var type: BannerImageType? = null

    override fun toString(): String {
        return "BannerImageModel(imageUrl=$imageUrl, alt=$alt, type=$type)"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is BannerImageModel) return false
        return imageUrl == other.imageUrl && alt == other.alt && type == other.type
    }

    override fun hashCode(): Int {
        return Objects.hash(imageUrl, alt, type)
    }
}
