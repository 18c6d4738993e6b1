package hu.belnenia.miluklub.enums

/**
 * Enum to describe the different types of deep links.
 *
 */
enum class DeepLinkType {
    /**
     * valueOf() with a name not listed here throws IllegalArgumentException.
     */
    ONBOARDING,
    VALIDATION_CODE,
    PASSWORD_RECOVERY,
    GROWTH_CALCULATOR,
    PREGNANT_WEIGHT_CALCULATOR,
    BIRTH_CALCULATOR,
    ARTICLE,
    CONVERSATION
}
