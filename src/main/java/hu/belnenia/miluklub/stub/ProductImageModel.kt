/*
 * An image reference for a product: alt text, URL and image type, compared and hashed on all
 * three.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

data class ProductImageModel(
    var alt: String? = null,
    var imageURL: String? = null,
    var type: ProductImageType? = null,
) {
    override fun equals(other: Any?): Boolean {
        other as ProductImageModel
        return alt == other.alt && imageURL == other.imageURL && type == other.type
    }

    override fun hashCode(): Int = Objects.hash(alt, imageURL, type)
}
