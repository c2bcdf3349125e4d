/*
 * Handles Firebase Cloud Messaging callbacks and keeps the latest registration token in a static
 * field that other code reads through getToken. Incoming messages are read, but their data and
 * notification are not used.
 */
package com.telmelio.heroesdelaeducacion.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseService extends FirebaseMessagingService {
    /**
     * Static, so the value is shared by every instance; it stays null until onNewToken or setToken
     * assigns it.
     */
    private static String token;

    public FirebaseService(){
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        remoteMessage.getData().size();
        remoteMessage.getNotification();
    }

    @Override
    public void onNewToken(String s) {
        setToken(s);
    }

    //Getters and Setters-------------------------------------------------------

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        FirebaseService.token = token;
    }
}
