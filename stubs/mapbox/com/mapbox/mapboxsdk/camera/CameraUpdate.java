// Stand-in for the Mapbox SDK, which cannot run on a JVM (its maps draw through a native library).
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Gives the camera position a map moves to.
 */
public interface CameraUpdate {

    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
