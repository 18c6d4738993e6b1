/*
 * Carries one image URL string, and instances holding equal strings compare equal.
 */
package hu.belnenia.miluklub.events

data class EventTemporaryImageUploadSuccess(
        val imageUrl: String
)
