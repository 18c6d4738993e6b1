/*
 * Bundles a ChildModel and an Int position; data-class equality compares both fields.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ChildModel

data class EventEditChildSuccess(val child: ChildModel, val itemPosition: Int)
