package hu.belnenia.miluklub.enums

/**
 * Enum to describe the items in the sections of the
 * conversations.
 *
 */
enum class ForumSection {
    /**
     * There are only two sections: RECOMMENDED has ordinal 0 and FULL has ordinal 1.
     */
    RECOMMENDED,
    FULL;
}
