package hu.belnenia.miluklub.events

/**
 * Event to notify that [BasicBodyModel] was successfully created.
 *
 */
class EventBasicBodyModelUploadSuccess
