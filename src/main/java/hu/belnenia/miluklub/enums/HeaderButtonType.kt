package hu.belnenia.miluklub.enums

/**
 * Enum to describe the types of the header buttons.
 *
 */
enum class HeaderButtonType {
    /**
     * There are only LEFT and RIGHT, and no constant for a header without a button.
     */
    LEFT, RIGHT;
}
