/*
 * Wraps a View, and data-class equality delegates to that View's own equals method.
 */
package hu.belnenia.miluklub.events

import android.view.View

data class EventShowIntermediatePopup(
        val content: View
)
