package hu.belnenia.miluklub.enums

/**
 * Enum to describe the style of the background of [DefaultButton].
 *
 */
enum class ButtonType {
    /**
     * Adding or reordering constants shifts ordinal() and the values() order of every later
     * constant.
     */
    SOLID,
    EMPTY_WITH_FRAME,
    EMPTY_WITHOUT_FRAME,
    SOLID_WITH_FRAME,
    EMPTY_WITHOUT_FRAME_RECOMMENDED,
    EMPTY_WITH_FRAME_WRONG;
}
