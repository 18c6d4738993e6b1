package hu.belnenia.miluklub.enums

/**
 * Enum to describe the view types of [ActualHeaderViewHolder].
 *
 */
enum class ActualHeaderType {
    /**
     * Reordering these constants changes their ordinal() values and the order that values()
     * returns.
     */
    IMAGE_ONLY,
    SIMPLE_BUTTON,
    DOUBLE_BUTTON,
    CHILDREN;
}
