/*
 * Holds a full article as mutable nullable fields mapped by Jackson, including a nested author,
 * labels, categories, images and related articles. Equality and hashing cover all eighteen fields
 * and descend into the nested models and lists, so two articles match only when every nested value
 * matches too.
 */
package hu.belnenia.miluklub.stub

import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date
import java.util.Objects

open class ArticleModel {
        var id: Long? = null
        var title: String? = null
        var url: String? = null
        var author: AuthorModel? = null
        var lead: String? = null
        var content: String? = null
        /**
         * The annotation sits on the backing field so Jackson uses the key isRead; from the Kotlin
         * getter isRead() alone, bean naming would derive the property name read. isRelevant and
         * isPrimary follow the same rule.
         */
        @field:JsonProperty("isRead") var isRead: Boolean? = null
        @field:JsonProperty("isRelevant") var isRelevant: Boolean? = null
        /**
         * Compared with Date.equals, so two dates match only at the same millisecond.
         */
        var publishDate: Date? = null
        var labels: ArrayList<ArticleLabelModel>? = null
        var categories: ArrayList<ArticleCategoryModel>? = null
        var metaTitle: String? = null
        var metaDescription: String? = null
        var metaKeywords: ArrayList<String>? = null
        /**
         * Articles nest here, so equals and hashCode recurse through each related article in turn.
         */
        var relatedArticles: ArrayList<ArticleModel>? = null
        var images: ArrayList<ArticleImageModel>? = null
        @field:JsonProperty("isPrimary") var isPrimary: Boolean? = null
        var conversationId: Long? = null

        override fun toString(): String {
                return "ArticleModel(id=$id, title=$title, url=$url, author=$author, lead=$lead, " +
                        "content=$content, isRead=$isRead, isRelevant=$isRelevant, publishDate=$publishDate, " +
                        "labels=$labels, categories=$categories, metaTitle=$metaTitle, " +
                        "metaDescription=$metaDescription, metaKeywords=$metaKeywords, " +
                        "relatedArticles=$relatedArticles, images=$images, isPrimary=$isPrimary, " +
                        "conversationId=$conversationId)"
        }

        override fun equals(other: Any?): Boolean {
                other as ArticleModel
                return id == other.id && title == other.title && url == other.url &&
                        author == other.author && lead == other.lead &&
                        content == other.content && isRead == other.isRead &&
                        isRelevant == other.isRelevant && publishDate == other.publishDate &&
                        labels == other.labels && categories == other.categories &&
                        metaTitle == other.metaTitle && metaDescription == other.metaDescription &&
                        metaKeywords == other.metaKeywords &&
                        relatedArticles == other.relatedArticles && images == other.images &&
                        isPrimary == other.isPrimary && conversationId == other.conversationId
        }

        override fun hashCode(): Int {
                return Objects.hash(id, title, url, author, lead, content, isRead, isRelevant, publishDate, labels,
                        categories, metaTitle, metaDescription, metaKeywords, relatedArticles, images, isPrimary,
                        conversationId)
        }
}
