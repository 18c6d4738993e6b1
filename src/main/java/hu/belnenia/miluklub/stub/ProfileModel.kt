package hu.belnenia.miluklub.stub

/**
 * The logged-in user's profile; a user counts as logged in when givenName is not null.
 */
data class ProfileModel(
    var id: Long? = null,
    var givenName: String? = null,
    var email: String? = null,
    var nickname: String? = null,
    var role: ProfileRole? = null,
    var authType: AuthType? = null,
    var color: String? = null,
)
