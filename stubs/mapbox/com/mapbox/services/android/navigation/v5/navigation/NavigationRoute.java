// Stand-in for the Mapbox Navigation SDK, which cannot run on a JVM (it needs a native navigator and a directions server).
package com.mapbox.services.android.navigation.v5.navigation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * The directions server in memory: the route is the straight line from origin to destination.
 * Its distance is the great-circle (haversine) distance in metres, its duration that distance
 * driven at 40 km/h, and its geometry the two points as a polyline of precision 6.
 */
public final class NavigationRoute {

    private static final double RADIO_TIERRA_METROS = 6371008.8;
    private static final double VELOCIDAD_METROS_POR_SEGUNDO = 40 / 3.6;

    private final Point origen;
    private final Point destino;

    private NavigationRoute(Point origen, Point destino) {
        this.origen = origen;
        this.destino = destino;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    /**
     * The answer arrives through onResponse, posted to the main looper. The call is null.
     */
    public void getRoute(Callback<DirectionsResponse> callback) {
        double distancia = distanciaEnMetros(origen, destino);
        DirectionsRoute ruta = DirectionsRoute.builder()
                .distance(distancia)
                .duration(distancia / VELOCIDAD_METROS_POR_SEGUNDO)
                .geometry(PolylineUtils.encode(Arrays.asList(origen, destino), 6))
                .build();
        List<DirectionsRoute> rutas = new ArrayList<>();
        rutas.add(ruta);
        DirectionsResponse respuesta = DirectionsResponse.builder()
                .code("Ok")
                .routes(rutas)
                .build();
        new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(null, Response.success(respuesta)));
    }

    private static double distanciaEnMetros(Point a, Point b) {
        double dLat = Math.toRadians(b.latitude() - a.latitude());
        double dLng = Math.toRadians(b.longitude() - a.longitude());
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude())) * Math.cos(Math.toRadians(b.latitude())) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * RADIO_TIERRA_METROS * Math.asin(Math.sqrt(h));
    }

    public static final class Builder {

        private String accessToken;
        private Point origin;
        private Point destination;

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder origin(Point origin) {
            this.origin = origin;
            return this;
        }

        public Builder destination(Point destination) {
            this.destination = destination;
            return this;
        }

        public NavigationRoute build() {
            return new NavigationRoute(origin, destination);
        }
    }
}
