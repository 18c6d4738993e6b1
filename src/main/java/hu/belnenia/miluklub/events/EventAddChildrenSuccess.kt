package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ChildModel

/**
 * Event to load [children][ChildModel] from the local database
 * in the [ChildListFragment].
 *
 */
class EventAddChildrenSuccess(val children: ArrayList<ChildModel>)
