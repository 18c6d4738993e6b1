/*
 * Copies an ArticleCategoryModel stub into a list item in the same way, keeping depth and
 * parentId.
 */
package hu.belnenia.miluklub.model

import hu.belnenia.miluklub.stub.ArticleCategoryModel

class KnowledgeBaseCategoryHelper {

    companion object {
        fun convertKnowledgeCategoryFromStub(from: ArticleCategoryModel): KnowledgeBaseCategoryListItemModel {
            val model = KnowledgeBaseCategoryListItemModel()
            model.id = from.id
            model.name = from.name
            model.depth = from.depth
            model.parentId = from.parentId
            // Only published articles are counted, taken from publishedArticleCount.
            model.count = from.publishedArticleCount
            return model
        }
    }
}
