package hu.belnenia.miluklub.enums

/**
 * Enum to describe the position of the thumb in [DoubleSwitch].
 *
 */
enum class SwitchButtonValue {
    /**
     * NONE is declared first, so its ordinal is 0, LEFT's is 1 and RIGHT's is 2.
     */
    NONE, LEFT, RIGHT
}
