// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging), written
// from the app's calls. The served AAR needs an initialised FirebaseApp (a google-services project
// configuration this app does not have) and Google's token servers; this stand-in hands out one
// random registration token per process, through the served play-services Task API.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** The registration token of this app instance (made on first use). */
    public synchronized Task<String> getToken() {
        if (token == null) {
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder("standin:");
            for (byte b : bytes) sb.append(String.format("%02x", b));
            token = sb.toString();
        }
        return Tasks.forResult(token);
    }
}
