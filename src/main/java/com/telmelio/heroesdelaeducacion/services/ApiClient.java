/*
 * Lazily creates one Retrofit instance and returns that same object on every later call.
 */
package com.telmelio.heroesdelaeducacion.services;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public final static String BASE_URL_PRODUCCION = "https://service.example:9401/";
    public final static String BASE_URL_QA = "http://172.25.53.201:6401/";


    public static Retrofit retrofit = null;

    public static Retrofit getApiClient() {
        if(retrofit == null) {
            // The base URL comes from the api.url system property and falls back to production.
            // Retrofit rejects a base URL whose path does not end in a slash. Callbacks are posted
            // to the main looper, so enqueue results run on the UI thread, and Gson turns reply
            // bodies into the model classes.
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.url", BASE_URL_PRODUCCION))
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
