// Stand-in for the Mapbox SDK, which cannot run on a JVM (its maps draw through a native library).
package com.mapbox.mapboxsdk.camera;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return mapboxMap -> cameraPosition;
    }
}
