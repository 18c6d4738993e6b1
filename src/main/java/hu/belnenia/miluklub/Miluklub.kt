/*
 * Application class built on CvApplication. Its onCreate starts network observing and then
 * initializes Firebase and Facebook, and its overrides hand the base class AppModule and a
 * SystemInfo for the device.
 */
package hu.belnenia.miluklub

import android.os.Build

import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp

import hu.belnenia.cvframeworklibrary.CvApplication

class Miluklub : CvApplication() {

    override fun onCreate() {
        super.onCreate()
        startNetworkObserving()

        // Init Firebase and Facebook
        FirebaseApp.initializeApp(applicationContext)
        FacebookSdk.sdkInitialize(applicationContext)
    }

    override fun getApplicationModules() = AppModule

    /**
     * The manufacturer's first letter is capitalized before the model is appended, so manufacturer
     * abc and model M1 give Abc M1.
     */
    override fun getSystemInfo() = SystemInfo(
        false, Build.MANUFACTURER
            .capitalize() + " " +
                Build.MODEL,
        android.os.Build.VERSION.RELEASE, packageName
    )

    override fun getAppSecretForAppCenter() = "YOUR_APP_CENTER_SECRET"
}
