/* Stand-in for Firebase (needs Google Play services and Google's servers, which are not called here): only the members the app calls. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Delivers a data message: a start intent with action com.google.firebase.MESSAGING_EVENT has its
 * string extras turned into a RemoteMessage, which reaches onMessageReceived on a background
 * thread, one message after another.
 */
public class FirebaseMessagingService extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            final Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    if (extras.get(key) instanceof String) {
                        data.put(key, extras.getString(key));
                    }
                }
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    onMessageReceived(new RemoteMessage(data));
                    stopSelf(startId);
                }
            });
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
