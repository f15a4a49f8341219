// Stand-in for Firebase's InstanceIdResult (com.google.firebase:firebase-iid).
package com.google.firebase.iid;

/**
 * A final class holding only the token, whereas the real InstanceIdResult is an interface that
 * also has getId().
 */
public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
