/*
 * Drives third-party sign-in for Facebook, Google and Apple, and hands each provider token to the
 * injected auth interactor on the executor. For Facebook, a button click opens the connection and
 * sets a flag. The token arrives later through an event handler, which checks declined permissions
 * before authorizing. For Google, any prior access is revoked and then the sign-in activity is
 * launched, while authorizeWithGoogle separately forwards a Google token. For Apple, Firebase
 * OAuth is used: names come from the display name or from stored preferences, the ID token is
 * refreshed, and its email claim is sent with the token.
 */
package hu.belnenia.miluklub.presentation.auth

import android.app.Activity
import android.util.Log

import androidx.core.app.ActivityCompat

import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApiNotAvailableException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.OAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

import hu.belnenia.cvframeworklibrary.presentation.base.CvActivity
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.miluklub.BuildConfig
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.FlavorType
import hu.belnenia.miluklub.events.EventFacebookTokenAcquired
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.platformregistration.PlatformPermissionErrorActivity
import hu.belnenia.miluklub.presentation.platformregistration.PlatformPermissionErrorActivityPopup
import hu.belnenia.miluklub.stub.ThirdPartyCredentialModel
import hu.belnenia.miluklub.stub.ThirdPartyType
import hu.belnenia.miluklub.util.FacebookHelper
import hu.belnenia.miluklub.util.Globals
import hu.belnenia.miluklub.util.IFormatter

import org.koin.core.inject

open class AuthPresenter : BasePresenter(), IAuthPresenter {

    val authInteractor: IAuthInteractor by inject()
    val facebookHelper: FacebookHelper by inject()
    val preferences : IPreferences by inject()
    val formatter : IFormatter by inject()
    /**
     * Set by the Facebook button click and cleared when email permission is declined;
     * authorizeWithFacebook forwards a token only while this is true.
     */
    override var isFacebookRegistrationFlowStarted = false


    override fun configureScreen() {
        super.configureScreen()
        // The callback is registered with the full permission list, while the connection opened by
        // the button asks only for the login list.
        facebookHelper.registerForFacebookCallback(Globals.fullFacebookPermissionList)
    }


    override fun onFacebookAuthButtonClicked() {
        isFacebookRegistrationFlowStarted = true
        getScreen()?.let {
            facebookHelper.openFacebookConnection(it as CvActivity, Globals.loginFacebookPermissionList)
        }
    }


    override fun onGoogleAuthButtonClicked() {
        // Development and test flavors use one client ID string and every other flavor uses the
        // production one; with no screen attached, clientId is null and nothing happens.
        val clientId = if (BuildConfig.type === FlavorType.DEVELOPMENT || BuildConfig.type === FlavorType.TEST){
            getScreen()?.getLanguageString(R.string.google_auth_key)
        } else {
            getScreen()?.getLanguageString(R.string.google_auth_key_production)
        }
        clientId?.let {
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(clientId).requestEmail().build()
            val mGoogleSignInClient = GoogleSignIn.getClient(getScreen() as Activity, gso)
            // The sign-in intent is launched in the completion listener, which runs whether the
            // revoke succeeded or failed.
            val task = mGoogleSignInClient.revokeAccess()
            task.addOnCompleteListener {
                ActivityCompat.startActivityForResult(getScreen() as Activity, mGoogleSignInClient.signInIntent, Globals.GOOGLE_SIGN_IN_REQUEST_CODE, null)
            }
        }
    }


    override fun onAppleAuthButtonClicked() {
        val firebaseAuth: FirebaseAuth = Firebase.auth
        firebaseAuth.signOut()
        val firebaseUser: FirebaseUser? = firebaseAuth.currentUser
        val provider = OAuthProvider.newBuilder(Globals.APPLE_PROVIDER_ADDRESS)
        provider.setScopes(mutableListOf("email", "name"))

        // A pending result from an earlier provider flow is reused instead of starting a new one;
        // with no screen attached, the task is null and nothing further runs.
        val pending = firebaseAuth.pendingAuthResult

        val pendingAuthResultTask = if (firebaseUser != null) {
            getScreen()?.let{
                firebaseUser.startActivityForReauthenticateWithProvider(it as Activity, provider.build())
            }
        }else {
            pending?:getScreen()?.let{
                firebaseAuth.startActivityForSignInWithProvider(it as Activity, provider.build())
            }
        }

        pendingAuthResultTask?.let { task ->
            task.addOnSuccessListener { authResult ->
                val familyName: String
                val givenName: String
                val displayName = authResult.user?.displayName
                // Names are saved when a display name is present so that a later result without
                // one can reuse them; if none were ever stored, the `!!` reads throw.
                if (displayName != null) {
                    // The formatter's result is read as family name at index 0 and given name at
                    // index 1.
                    val names = formatter.separateFamilyAndGivenNameInFirebaseDisplayName(displayName)
                    familyName = names[0]
                    givenName = names[1]
                    preferences.saveString("PREF_KEY_APPLE_FAMILY_NAME", names[0])
                    preferences.saveString("PREF_KEY_APPLE_GIVEN_NAME", names[1])
                } else {
                    familyName = preferences.getString("PREF_KEY_APPLE_FAMILY_NAME")!!
                    givenName = preferences.getString("PREF_KEY_APPLE_GIVEN_NAME")!!
                }

                // The email is taken from the refreshed ID token's claims; getValue throws if the
                // token carries no email claim.
                getIdTokenTaskByFirebaseUser(authResult.user!!).addOnSuccessListener { result ->
                    val thirdPartyCredentialModel = ThirdPartyCredentialModel().apply {
                        email = result.claims.getValue("email").toString()
                        this.familyName = familyName
                        this.givenName = givenName
                    }

                    // The interactor call runs on the executor rather than on the Task listener's
                    // thread.
                    executor.execute{
                        authInteractor.executeThirdPartyAuthorizationWithThirdPartyCredentials(result.token!!, ThirdPartyType.APPLE, thirdPartyCredentialModel)
                    }
                }
            }.addOnFailureListener { e ->
                if (e is FirebaseApiNotAvailableException) {
                    getScreen()?.showOkDialog(message = getScreen()?.getLanguageString(R.string.google_play_services_not_available_on_your_device))
                }
                Log.w("APPLE_LOGIN", "onFailure:$e")
            }
        }
    }


    private fun getIdTokenTaskByFirebaseUser(firebaseUser: FirebaseUser): Task<GetTokenResult> {
        // Passing true forces a fresh token from the server instead of a cached one.
        return firebaseUser.getIdToken(true)
    }


    override fun authorizeWithGoogle(token: String) {
        executor.execute {
            authInteractor.executeThirdPartyAuthorization(token, ThirdPartyType.GOOGLE)
        }
    }


    @Suppress("unused", "UNUSED_PARAMETER")
    fun onEventMainThread(event: EventFacebookTokenAcquired) {
        // Token events are ignored unless a screen is attached and a current Facebook access token
        // exists.
        if (getScreen() != null && AccessToken.getCurrentAccessToken() != null) {
            authorizeWithFacebook()
        }
    }


    private fun authorizeWithFacebook() {
        val declinedPermissions: Set<String> = AccessToken.getCurrentAccessToken()!!.declinedPermissions
        // A declined email permission resets the flow flag and opens the error screen, using the
        // popup variant during popup registration, without authorizing.
        if (declinedPermissions.contains("email")) {
            isFacebookRegistrationFlowStarted = false
            if (isPopupRegistrationStarted()) {
                getScreen()?.navigate(PlatformPermissionErrorActivityPopup::class.java)
            } else {
                getScreen()?.navigate(PlatformPermissionErrorActivity::class.java)
            }
            return
        }
        if (isFacebookRegistrationFlowStarted) {
            executor.execute {
                // The `!!` throws if the helper holds no access token.
                authInteractor.executeThirdPartyAuthorization(facebookHelper.fbAccessToken!!, ThirdPartyType.FACEBOOK)
            }
        }
    }
}
