/*
 * Declares three provider constants, used as the type field of ThirdPartyAuthorizationModel.
 */
package hu.belnenia.miluklub.stub

enum class ThirdPartyType {
    GOOGLE,
    FACEBOOK,
    APPLE
}
