// Stand-in for the Mapbox Navigation SDK, which cannot run on a JVM (it needs a native navigator and a directions server).
package com.mapbox.services.android.navigation.v5.navigation;

import android.content.Context;

/**
 * Only keeps its context and access token.
 */
public class MapboxNavigation {

    private final Context context;
    private final String accessToken;

    public MapboxNavigation(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }
}
