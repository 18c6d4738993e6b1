package hu.belnenia.miluklub.stub

/**
 * Five percentile bands in rising order, VERYLOW through VERYHIGH, with MEDIAN at ordinal 2 of 0
 * to 4.
 */
enum class PercentileDataType {
    VERYLOW, 
    LOW, 
    MEDIAN, 
    HIGH, 
    VERYHIGH
}
