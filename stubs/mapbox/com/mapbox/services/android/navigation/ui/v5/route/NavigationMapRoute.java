// Stand-in for the Mapbox Navigation SDK, which cannot run on a JVM (it needs a native navigator and a directions server).
package com.mapbox.services.android.navigation.ui.v5.route;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.android.navigation.v5.navigation.MapboxNavigation;

/**
 * Keeps the one route it would draw on the map. getRutaDibujada() lets a test read it.
 */
public class NavigationMapRoute {

    private DirectionsRoute rutaDibujada;

    public NavigationMapRoute(MapboxNavigation navigation, MapView mapView, MapboxMap mapboxMap) {
    }

    public void addRoute(DirectionsRoute directionsRoute) {
        rutaDibujada = directionsRoute;
    }

    public void removeRoute() {
        rutaDibujada = null;
    }

    public DirectionsRoute getRutaDibujada() {
        return rutaDibujada;
    }
}
