package hu.belnenia.miluklub.enums

/**
 * Enum to describe the mode of the screen [ChildDetailFragment].
 *
 */
enum class ChildDetailMode {
    /**
     * There are only two modes, so an exhaustive when over this enum must handle both.
     */
    ADD, EDIT
}
