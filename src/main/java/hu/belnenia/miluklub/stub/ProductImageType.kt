package hu.belnenia.miluklub.stub

/**
 * Product image kinds; MAIN is the only one.
 */
enum class ProductImageType {
    MAIN
}
