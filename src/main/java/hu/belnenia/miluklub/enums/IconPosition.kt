package hu.belnenia.miluklub.enums

/**
 * Enum to describe the position of the [com.google.android.material.button.MaterialButton.icon][ImageView].
 *
 */
enum class IconPosition {
    /**
     * There are only START and END, and no constant for top or bottom placement.
     */
    START, END
}
