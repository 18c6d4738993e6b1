package hu.belnenia.miluklub.enums

/**
 * Enum to describe the types of person.
 *
 */
enum class PersonType {
    /**
     * CHILD and FETUS share names with ChildStatus but belong to a separate, unrelated type.
     */
    MOTHER,
    CHILD,
    FETUS
}
