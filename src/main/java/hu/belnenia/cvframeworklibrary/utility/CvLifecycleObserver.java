package hu.belnenia.cvframeworklibrary.utility;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import hu.belnenia.cvframeworklibrary.presentation.base.CvActivity;

/**
 * Remembers the framework activity that last left the front (was paused). A screen resuming
 * reads it in its presenter's configureScreen to know where the user came back from: the screen
 * just closed, or itself after the app was in the background. Null until the first pause.
 */
public class CvLifecycleObserver implements Application.ActivityLifecycleCallbacks {
    private CvActivity lastOpenedActivity;

    public CvLifecycleObserver() {
    }

    public CvActivity getLastOpenedActivity() {
        return lastOpenedActivity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof CvActivity) {
            lastOpenedActivity = (CvActivity) activity;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
