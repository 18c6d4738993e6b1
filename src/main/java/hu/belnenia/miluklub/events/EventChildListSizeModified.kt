package hu.belnenia.miluklub.events

/**
 * Event to display NO_CHILD_EMPTY_TEXT_VIEW if
 * [children][ChildModel] list is empty in the
 * [ChildAddViewPagerAdapter]. If not, lets the user add
 * children.
 *
 */
data class EventChildListSizeModified(val isEmpty: Boolean)
