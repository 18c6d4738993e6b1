package hu.belnenia.miluklub.events

/**
 * Event class to notify that the report has been sent successfully in
 * [hu.belnenia.miluklub.fragments.conversation.detail.ConversationDetailFragment].
 *
 */
class EventCommentReportSuccess
