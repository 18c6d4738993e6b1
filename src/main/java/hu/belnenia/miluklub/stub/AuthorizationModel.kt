/*
 * Bundles a token, an e-mail and a password, each nullable.
 */
package hu.belnenia.miluklub.stub

data class AuthorizationModel(
    var token: String? = null,
    var email: String? = null,
    var password: String? = null,
)
