package hu.belnenia.cvframeworklibrary.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether a connected network is present. Java, so Kotlin callers may use both
 * isNetworkAvailable() and the property form isNetworkAvailable.
 */
public class CvNetworkHelper {
    private final Context context;

    public CvNetworkHelper(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
