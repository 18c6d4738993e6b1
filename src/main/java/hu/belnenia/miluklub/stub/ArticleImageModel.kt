/*
 * Carries one article image's URL, alt text and ArticleImageType as nullable fields, compared and
 * hashed by all three, so equal images produce the same hash.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class ArticleImageModel {
        var imageUrl: String? = null
        var alt: String? = null
        var type: ArticleImageType? = null

        override fun toString(): String {
                return "ArticleImageModel(imageUrl=$imageUrl, alt=$alt, type=$type)"
        }

        override fun equals(other: Any?): Boolean {
                other as ArticleImageModel
                return imageUrl == other.imageUrl && alt == other.alt && type == other.type
        }

        override fun hashCode(): Int {
                return Objects.hash(imageUrl, alt, type)
        }
}
