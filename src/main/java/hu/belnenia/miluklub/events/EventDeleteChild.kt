package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.ChildModel

/**
 * Event to delete [ChildModel] from [ChildViewPagerAdapter].
 * Updates also the list in [ChildPagerFragment], in the
 * [ChildListFragment] and removes event list items
 * related to the deleted child.
 *
 */
data class EventDeleteChild(val child: ChildModel)
