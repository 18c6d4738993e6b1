// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuth (firebase-auth is not served here).
// No identity provider can be reached from this build, so provider sign-in fails with
// FirebaseApiNotAvailableException unless a test has set the account the provider would return.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApiNotAvailableException;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser mCurrentUser;
    private FirebaseUser mProviderUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public void signOut() {
        mCurrentUser = null;
    }

    /** No sign-in flow is ever left running by this stand-in, so nothing is pending. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        if (mProviderUser == null) {
            return unavailable(provider);
        }
        mCurrentUser = mProviderUser;
        return Tasks.forResult(new AuthResult(mProviderUser));
    }

    /** Test seam: the account a provider sign-in returns; null (the default) makes it fail. */
    public void setProviderUser(FirebaseUser user) {
        mProviderUser = user;
    }

    Task<AuthResult> reauthenticate(FirebaseUser user, OAuthProvider provider) {
        if (mProviderUser == null) {
            return unavailable(provider);
        }
        mCurrentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    private static Task<AuthResult> unavailable(OAuthProvider provider) {
        return Tasks.forException(new FirebaseApiNotAvailableException(
                "Sign-in with " + provider.getProviderId() + " is not available in this build"));
    }
}
