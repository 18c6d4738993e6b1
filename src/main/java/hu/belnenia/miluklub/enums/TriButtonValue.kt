package hu.belnenia.miluklub.enums

/**
 * Enum to describe the selected button in [HeaderWithTriButtons].
 *
 */
enum class TriButtonValue {
    /**
     * NONE has ordinal 0, and LEFT, MIDDLE and RIGHT follow as 1, 2 and 3.
     */
    NONE, LEFT, MIDDLE, RIGHT
}
