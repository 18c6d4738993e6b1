/*
 * Starts the app process in a fixed order. Subclasses supply build and device data, their Koin
 * module and an App Center secret. onCreate first copies the system data into companion fields
 * that any code can read without Koin. It then starts Koin with the framework singletons followed
 * by the app's module, and only after that fetches the lifecycle observer from Koin and registers
 * it. App Center with Analytics starts last, and network logging runs only when
 * startNetworkObserving is called.
 */
package hu.belnenia.cvframeworklibrary

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics

import de.greenrobot.event.EventBus

import hu.belnenia.cvframeworklibrary.communication.cookie.AddCookiesInterceptor
import hu.belnenia.cvframeworklibrary.communication.cookie.ReceivedCookiesInterceptor
import hu.belnenia.cvframeworklibrary.interactor.BackendExceptionBuilder
import hu.belnenia.cvframeworklibrary.repository.CvPreferences
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.cvframeworklibrary.utility.CvLifecycleObserver
import hu.belnenia.cvframeworklibrary.utility.CvLogger
import hu.belnenia.cvframeworklibrary.utility.CvNetworkHelper
import hu.belnenia.cvframeworklibrary.utility.JSONHelper

import java.text.SimpleDateFormat
import java.util.Locale

import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * Base application: starts Koin with the framework's singletons plus the app's module, registers
 * the lifecycle observer, starts App Center and fills the device and build data used in requests.
 */
abstract class CvApplication : Application() {

    /**
     * Build and device data of the app: debug flag, device model, OS version and the App Center
     * event name.
     */
    class SystemInfo(
        val buildTypeIsDebug: Boolean, val deviceModel: String, val osVersion: String,
        val analyticsEventLogName: String
    )

    /**
     * Process-wide values filled once in onCreate; until then the strings are empty and the flag
     * is false.
     */
    companion object {
        var osVersion: String = ""
        var deviceModel: String = ""
        var appVersion: String = ""
        var buildTypeIsDebug: Boolean = false
        var analyticsEventLogName: String = ""
        /**
         * Locale.US keeps digits the same whatever the device locale; the pattern gives 24-hour
         * time to the second.
         */
        val defaultDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    }

    /**
     * Called in onCreate for the Koin module, and again by CvPresenter when it first sizes the
     * shared thread pool.
     */
    abstract fun getApplicationModules(): IApplicationModule

    /**
     * Called once at the start of onCreate, before Koin is started, so its implementation must not
     * resolve anything from Koin.
     */
    abstract fun getSystemInfo(): SystemInfo

    abstract fun getAppSecretForAppCenter(): String

    /**
     * Each single is created on first request and then shared; the ones taking a Context get the
     * application context registered by androidContext.
     */
    private val frameworkModule = module {
        // Unknown JSON properties are skipped; dates stay Jackson's default (epoch milliseconds).
        single { ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false) }
        single { BackendExceptionBuilder() }
        single { CvNetworkHelper(get()) }
        single { EventBus.getDefault() }
        // Bound to the interface, so the cookie interceptors and other callers share this one
        // store through IPreferences.
        single<IPreferences> { CvPreferences(get()) }
        single { JSONHelper() }
        single { AddCookiesInterceptor(get()) }
        single { ReceivedCookiesInterceptor(get()) }
        single { CvLifecycleObserver() }
    }

    override fun onCreate() {
        super.onCreate()

        val systemInfo = getSystemInfo()
        buildTypeIsDebug = systemInfo.buildTypeIsDebug
        deviceModel = systemInfo.deviceModel
        osVersion = systemInfo.osVersion
        analyticsEventLogName = systemInfo.analyticsEventLogName
        // versionName may be null in the package info; appVersion then stays empty.
        appVersion = packageManager.getPackageInfo(packageName, 0).versionName ?: ""

        // Context and the framework singletons become resolvable only from here on.
        startKoin {
            androidContext(this@CvApplication)
            modules(listOf(frameworkModule, getApplicationModules().modules))
        }

        // Koin returns the same single instance that other code later reads getLastOpenedActivity
        // from, so this line must follow startKoin.
        registerActivityLifecycleCallbacks(get<CvLifecycleObserver>())

        AppCenter.start(this, getAppSecretForAppCenter(), Analytics::class.java)
    }

    /**
     * Logs when a network becomes available or is lost.
     */
    fun startNetworkObserving() {
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // An empty NetworkRequest is used; the callbacks only log and change no state.
        manager.registerNetworkCallback(NetworkRequest.Builder().build(), object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = CvLogger.log("Network available")

            override fun onLost(network: Network) = CvLogger.log("Network lost")
        })
    }
}
