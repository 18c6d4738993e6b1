// Stand-in for Firebase Auth's com.google.firebase.auth.AuthResult (firebase-auth is not served here).
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser mUser;

    public AuthResult(FirebaseUser user) {
        mUser = user;
    }

    public FirebaseUser getUser() {
        return mUser;
    }
}
