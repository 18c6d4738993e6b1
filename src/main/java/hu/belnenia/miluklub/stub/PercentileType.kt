package hu.belnenia.miluklub.stub

/**
 * The measures that percentiles are kept for: weight, height and head circumference.
 */
enum class PercentileType {
    WEIGHT, 
    HEIGHT, 
    HEADCIRCUM
}
