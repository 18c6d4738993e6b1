// Stand-in for Firebase Auth's com.google.firebase.auth.GetTokenResult (firebase-auth is not served here).
package com.google.firebase.auth;

import java.util.Map;

public class GetTokenResult {

    private final String mToken;
    private final Map<String, Object> mClaims;

    public GetTokenResult(String token, Map<String, Object> claims) {
        mToken = token;
        mClaims = claims;
    }

    public String getToken() {
        return mToken;
    }

    public Map<String, Object> getClaims() {
        return mClaims;
    }
}
