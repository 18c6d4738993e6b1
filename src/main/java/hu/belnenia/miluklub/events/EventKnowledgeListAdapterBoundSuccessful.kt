package hu.belnenia.miluklub.events

/**
 * Event which signals that the knowledge list adapter was bound successfully.
 */
class EventKnowledgeListAdapterBoundSuccessful
