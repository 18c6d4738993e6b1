package hu.belnenia.miluklub.events

/**
 * Event class to notify the [ConversationAllFragment] that the adapter is bound.
 *
 */
class EventConversationCategoryListAdapterBoundSuccessful
