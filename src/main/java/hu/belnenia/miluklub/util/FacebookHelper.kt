/*
 * Drives a Facebook login and collects the fields the app asked for, reporting every outcome
 * through the EventBus. registerForFacebookCallback must run first: it creates the
 * CallbackManager, registers this object with LoginManager and stores the permission keys.
 * openFacebookConnection then starts a fresh login. The activity must forward its results through
 * facebookOnActivityResult so that onSuccess, onError or onCancel fire. On success, a Graph "me"
 * request fetches the listed fields, and EventFacebookTokenAcquired is posted once they are
 * collected; failures post exceptions built by ClientExceptionBuilder.
 */
package hu.belnenia.miluklub.util

import android.content.Intent
import android.os.Bundle

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.Profile
import com.facebook.ProfileTracker
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import de.greenrobot.event.EventBus

import hu.belnenia.cvframeworklibrary.communication.event.EventHideLoader
import hu.belnenia.cvframeworklibrary.communication.event.EventShowLoader
import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.interactor.BackendExceptionBuilder
import hu.belnenia.cvframeworklibrary.presentation.base.CvActivity
import hu.belnenia.cvframeworklibrary.utility.CvNetworkHelper
import hu.belnenia.miluklub.events.EventFacebookTokenAcquired
import hu.belnenia.miluklub.interactor.clientsession.ClientExceptionBuilder

import org.json.JSONException
import org.json.JSONObject
import org.koin.core.KoinComponent
import org.koin.core.inject

class FacebookHelper : FacebookCallback<LoginResult>, KoinComponent {

    /**
     * Koin resolves these dependencies lazily, on first access.
     */
    private val backendExceptionBuilder : BackendExceptionBuilder by inject()
    internal val clientExceptionBuilder : ClientExceptionBuilder by inject()
    internal val eventBus : EventBus by inject()
    private val networkHelper : CvNetworkHelper by inject()

    var fbAccessToken: String? = null

    /**
     * Lets registration happen once; nothing shown resets it, so later calls keep the first key
     * list and manager.
     */
    var registeredForCallback = false
    var callbackManager: CallbackManager? = null
    var facebookException: MobileAppException? = null

    private var facebookPermissionKeyList: ArrayList<String>? = null
    private var collectedFacebookData: ArrayList<Pair<String, String?>>? = null

    fun registerForFacebookCallback(facebookPermissionKeyList: ArrayList<String>) {
        // With no network nothing is registered and a NO_INTERNET_CONNECTION exception is posted
        // instead.
        if (networkHelper.isNetworkAvailable()) {
            if (!registeredForCallback) {
                callbackManager = CallbackManager.Factory.create()
                LoginManager.getInstance().registerCallback(callbackManager, this)
                registeredForCallback = true
                this.facebookPermissionKeyList = facebookPermissionKeyList
            }
        } else {
            eventBus.post(backendExceptionBuilder.build("NO_INTERNET_CONNECTION"))
        }
    }

    fun openFacebookConnection(cvActivity: CvActivity, permissionList: ArrayList<String>) {
        // Drops any earlier error, then clears the token and logs out so each call begins a new
        // login rather than reusing the last session.
        clearFacebookError()
        AccessToken.setCurrentAccessToken(null)

        if(null != LoginManager.getInstance()) {
            LoginManager.getInstance().logOut()
        }

        LoginManager.getInstance().logInWithReadPermissions(cvActivity, permissionList)
    }

    /**
     * Must be called from the activity's result handler; while callbackManager is null the result
     * is dropped.
     */
    fun facebookOnActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSuccess(loginResult : LoginResult) {
        // Keeps the raw token string for later readers before the asynchronous profile request
        // starts.
        fbAccessToken = loginResult.accessToken.token

        val request : GraphRequest = GraphRequest.newMeRequest(loginResult.accessToken,
                GraphRequest.GraphJSONObjectCallback { jsonObject, response ->
                    try {
                        // With no profile loaded yet, a tracker waits for the first profile
                        // change, stops itself, stores the profile and only then handles the JSON.
                        if (Profile.getCurrentProfile() === null) {
                            object : ProfileTracker() {
                                override fun onCurrentProfileChanged(oldProfile: Profile?, currentProfile : Profile?) {
                                    stopTracking()
                                    Profile.setCurrentProfile(currentProfile)
                                    if (jsonObject != null) {
                                        eventBus.post(EventShowLoader())
                                        collectFacebookData(jsonObject)
                                    } else {
                                        facebookException = clientExceptionBuilder.build("FACEBOOK_LOGIN_ERROR")
                                        eventBus.post(facebookException)
                                    }
                                }
                            }.startTracking()
                        } else if (jsonObject != null) {
                            eventBus.post(EventShowLoader())

                            collectFacebookData(jsonObject)
                        } else {
                            facebookException = clientExceptionBuilder.build("FACEBOOK_LOGIN_ERROR")
                            eventBus.post(facebookException)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                })

        val parameters = Bundle()
        // Asks Graph only for the registered permission keys plus the granted permissions.
        parameters.putString("fields", buildFacebookRequestParametersString())
        request.parameters = parameters
        request.executeAsync()
    }

    /**
     * Keys ["email", "name"] give "email, name, permissions"; with no key list the result is just
     * "permissions".
     */
    private fun buildFacebookRequestParametersString(): String {
        var columnString = ""

        facebookPermissionKeyList?.forEach {
             columnString += it + ", "
        }

        columnString += "permissions"

        return columnString
    }

    /**
     * A null error clears collected data but posts no event.
     */
    override fun onError(error : FacebookException?) {
        clearFacebookRegister()

        if(error != null) {
            facebookException = clientExceptionBuilder.build("FACEBOOK_LOGIN_ERROR")
            eventBus.post(facebookException)
        }
    }

    override fun onCancel() {
        clearFacebookRegister()
        facebookException = clientExceptionBuilder.build("FACEBOOK_LOGIN_CANCELED")
        eventBus.post(facebookException)
    }

    /**
     * Pairs each permission key with its JSON value, or with null when the key is absent.
     */
    internal fun collectFacebookData(facebookDataObject : JSONObject) {
        collectedFacebookData = ArrayList()

        facebookPermissionKeyList?.forEach {
            collectedFacebookData?.add(Pair(it, getFacebookData(facebookDataObject, it)))
        }

        // The loader is hidden and the token event posted only when at least one key was
        // registered; with an empty or null list, the loader shown before this call stays visible.
        if(!collectedFacebookData!!.isEmpty()) {
            eventBus.post(EventHideLoader())
            eventBus.post(EventFacebookTokenAcquired())
        }
    }

    private fun clearFacebookRegister() {
        if(null!= collectedFacebookData) {
            collectedFacebookData = null
        }
    }

    private fun clearFacebookError() {
        facebookException = null
    }

    /**
     * Returns null instead of throwing when the key is missing.
     */
    private fun getFacebookData(facebookDataObject : JSONObject, key : String) : String? = try {
        facebookDataObject.getString(key)
    } catch (e: JSONException) {
        null
    }
}
