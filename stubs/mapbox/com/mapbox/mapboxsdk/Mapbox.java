// Stand-in for the Mapbox SDK, which cannot run on a JVM (its maps draw through a native library).
package com.mapbox.mapboxsdk;

import android.content.Context;

/**
 * Keeps the application context and the access token of the last getInstance call.
 */
public final class Mapbox {

    private static Mapbox instancia;

    private final Context contexto;
    private final String token;

    private Mapbox(Context contexto, String token) {
        this.contexto = contexto;
        this.token = token;
    }

    public static Mapbox getInstance(Context context, String accessToken) {
        instancia = new Mapbox(context.getApplicationContext(), accessToken);
        return instancia;
    }

    public static Context getApplicationContext() {
        return instancia.contexto;
    }

    public static String getAccessToken() {
        return instancia.token;
    }
}
