// Stand-in for Firebase Auth's com.google.firebase.auth.OAuthProvider (firebase-auth is not served here):
// the provider id and requested scopes of a provider sign-in.
package com.google.firebase.auth;

import java.util.ArrayList;
import java.util.List;

public class OAuthProvider {

    private final String mProviderId;
    private final List<String> mScopes;

    private OAuthProvider(String providerId, List<String> scopes) {
        mProviderId = providerId;
        mScopes = scopes;
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    public String getProviderId() {
        return mProviderId;
    }

    /**
     * Takes only the provider id and scopes, unlike Firebase's builder, which also takes custom
     * parameters.
     */
    public static class Builder {

        private final String mProviderId;
        private List<String> mScopes = new ArrayList<>();

        private Builder(String providerId) {
            mProviderId = providerId;
        }

        public Builder setScopes(List<String> scopes) {
            mScopes = new ArrayList<>(scopes);
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider(mProviderId, mScopes);
        }
    }
}
