package hu.belnenia.miluklub.model

/**
 * A knowledge base category row; children holds its sub-categories and expanded tells whether they
 * show.
 */
class KnowledgeBaseCategoryListItemModel {
    var id: Long? = null
    var name: String? = null
    var depth: Int? = null
    var parentId: Long? = null
    var count: Int? = null
    var expanded: Boolean = false
    var children: ArrayList<KnowledgeBaseCategoryListItemModel>? = null
}
