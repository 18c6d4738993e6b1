/*
 * Pairs a recovery token and nonce with the new password, all nullable.
 */
package hu.belnenia.miluklub.stub

data class PasswordRecoveryRedeemModel(
    var token: String? = null,
    var nonce: String? = null,
    var password: String? = null,
)
