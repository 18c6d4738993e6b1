package hu.belnenia.miluklub.enums

/**
 * Enum to describe the items in the sections of the
 * knowledge base.
 *
 */
enum class KnowledgeBaseSection {
    /**
     * The constants match ForumSection's, but the two enums are distinct types and not
     * interchangeable.
     */
    RECOMMENDED, FULL
}
