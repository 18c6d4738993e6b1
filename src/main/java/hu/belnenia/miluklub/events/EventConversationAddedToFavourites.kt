package hu.belnenia.miluklub.events

/**
 * Event class to notify the [ConversationFavouriteFragment] that it has to reload the items in the adapter.
 * @see [hu.belnenia.miluklub.fragments.conversation.favourite.ConversationFavouriteFragment.conversationFavouriteAdapter]
 *
 */
class EventConversationAddedToFavourites
