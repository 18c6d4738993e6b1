package hu.belnenia.miluklub.enums

/**
 * Enum to describe the direction of the [hu.belnenia.miluklub.utils.forum.ForumScrollListener].
 *
 */
enum class DirectionEnum {
    /**
     * There are only two directions and no neutral constant for no movement.
     */
    UPWARD, DOWNWARD
}
