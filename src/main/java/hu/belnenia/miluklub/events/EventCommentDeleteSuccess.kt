package hu.belnenia.miluklub.events

/**
 * Event class to notify that the deletion of the comment was successful
 * in [hu.belnenia.miluklub.fragments.conversation.detail.ConversationDetailFragment].
 *
 */
class EventCommentDeleteSuccess
