/*
 * Pairs one article category with its list of articles; equals and hashCode both use these two
 * fields and delegate to the nested models.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class ArticlePreviewModel {
        var category: ArticleCategoryModel? = null
        var articles: ArrayList<ArticleModel>? = null

        override fun toString(): String {
                return "ArticlePreviewModel(category=$category, articles=$articles)"
        }

        override fun equals(other: Any?): Boolean {
                // Returns false for null or a value of another type before any field is read.
                if (other !is ArticlePreviewModel) return false
                return category == other.category && articles == other.articles
        }

        override fun hashCode(): Int {
                return Objects.hash(category, articles)
        }
}
