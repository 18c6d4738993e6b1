package hu.belnenia.miluklub.events

/**
 * Event which signals a successful growth diary upload.
 */
class EventGrowthDiaryUploadSuccess
