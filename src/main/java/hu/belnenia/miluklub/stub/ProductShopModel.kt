/*
 * Pairs an image URL with a link in nullable fields; equality and hashing use exactly these two,
 * and two nulls count as equal.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class ProductShopModel(
        var imageURL: String? = null,
        var link: String? = null
) {
    override fun toString(): String = "ProductShopModel(imageURL=$imageURL, link=$link)"

    override fun equals(other: Any?): Boolean {
        other as ProductShopModel
        return Objects.equals(imageURL, other.imageURL) && Objects.equals(link, other.link)
    }

    override fun hashCode(): Int = Objects.hash(imageURL, link)
}
