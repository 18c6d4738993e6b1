package hu.belnenia.miluklub.enums

/**
 * Enum to describe the status of [ChildModel].
 *
 */
enum class ChildStatus {
    /**
     * CHILD and FETUS are the only statuses this enum can express.
     */
    CHILD, FETUS
}
