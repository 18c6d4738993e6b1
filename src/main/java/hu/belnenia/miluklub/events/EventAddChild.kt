package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ChildModel

/**
 * Event to add a [ChildModel][ChildModel] to the adapter
 * from the [ChildAddFragment].
 *
 */
class EventAddChild(val child: ChildModel)
