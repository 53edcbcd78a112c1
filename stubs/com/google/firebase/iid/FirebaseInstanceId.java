/* Stand-in for Firebase (needs Google Play services and Google's servers, which are not called here): only the members the app calls. */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * One token, made at random the first time and kept for as long as the app runs.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
