/*
 * Pairs a ChildModel with a non-null Int position in an immutable data class.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ChildModel

data class EventEditChild(val child: ChildModel, val itemPosition: Int)
