/*
 * Holds one article category as mutable nullable fields with value equality: equals compares all
 * five fields and hashCode hashes the same five, so equal categories hash alike.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class ArticleCategoryModel {
        var id: Long? = null
        var name: String? = null
        var parentId: Long? = null
        var publishedArticleCount: Int? = null
        var depth: Int? = null

        override fun toString(): String {
                return "ArticleCategoryModel(id=$id, name=$name, parentId=$parentId, " +
                        "publishedArticleCount=$publishedArticleCount, depth=$depth)"
        }

        /**
         * Categories are equal only when every field matches, with two nulls counting as a match.
         */
        override fun equals(other: Any?): Boolean {
                other as ArticleCategoryModel
                return id == other.id && name == other.name && parentId == other.parentId &&
                        publishedArticleCount == other.publishedArticleCount && depth == other.depth
        }

        override fun hashCode(): Int {
                return Objects.hash(id, name, parentId, publishedArticleCount, depth)
        }
}
