// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseUser (firebase-auth is not served here):
// a signed-in account with its display name, e-mail and ID token.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseUser {

    private final String mDisplayName;
    private final String mEmail;
    private final String mIdToken;

    public FirebaseUser(String displayName, String email, String idToken) {
        mDisplayName = displayName;
        mEmail = email;
        mIdToken = idToken;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /** The token's claims carry the account's e-mail, when it has one. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        Map<String, Object> claims = new HashMap<>();
        if (mEmail != null) {
            claims.put("email", mEmail);
        }
        return Tasks.forResult(new GetTokenResult(mIdToken, claims));
    }

    public Task<AuthResult> startActivityForReauthenticateWithProvider(Activity activity, OAuthProvider provider) {
        return FirebaseAuth.getInstance().reauthenticate(this, provider);
    }
}
