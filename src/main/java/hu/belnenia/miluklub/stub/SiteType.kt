/*
 * Declares three site constants; their ordinals follow declaration order, with MILUKLUB at 0.
 */
package hu.belnenia.miluklub.stub

enum class SiteType {
    MILUKLUB,
    MILUPA,
    MILUMIL
}
