/*
 * Two variants, DESKTOP and MOBILE, used as BannerImageModel's type.
 */
package hu.belnenia.miluklub.stub

enum class BannerImageType {
    DESKTOP,
    MOBILE
}
