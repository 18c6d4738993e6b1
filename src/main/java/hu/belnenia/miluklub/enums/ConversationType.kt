package hu.belnenia.miluklub.enums

/**
 * Enum to define conversation types for
 * [hu.belnenia.miluklub.fragments.conversation.all.ConversationAllFragment].
 *
 */
enum class ConversationType {
    /**
     * Adding a type breaks every exhaustive when over ConversationType until the new case is
     * handled.
     */
    NORMAL, RELEVANT, COMMENTED, FAVOURITE, POPULAR
}
