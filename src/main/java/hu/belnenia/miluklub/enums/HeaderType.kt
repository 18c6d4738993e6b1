package hu.belnenia.miluklub.enums

/**
 * Enum to describe the style of the header.
 *
 */
enum class HeaderType {
    /**
     * There are only two styles, and adding one breaks exhaustive when expressions until it is
     * handled.
     */
    MEMORY, COMMENT
}
