// Stand-in for the Mapbox SDK, which cannot run on a JVM (its maps draw through a native library).
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * The map in memory: its markers in insertion order, its camera and its listeners. Nothing is
 * drawn. clickEnMapa, clickEnMarker and moverConGesto reach the listeners the way a user's touch
 * would.
 */
public final class MapboxMap {

    private final Handler hiloPrincipal = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent();
    private final List<Marker> markers = new ArrayList<>();
    private final List<OnMoveListener> onMoveListeners = new ArrayList<>();
    private final List<OnCameraMoveListener> onCameraMoveListeners = new ArrayList<>();
    private final List<OnMapClickListener> onMapClickListeners = new ArrayList<>();
    private OnMarkerClickListener onMarkerClickListener;
    private CameraPosition cameraPosition = new CameraPosition.Builder().build();

    MapboxMap() {
    }

    /**
     * The style only matters for drawing, so nothing is kept.
     */
    public void setStyle(Style.Builder builder) {
    }

    /**
     * onStyleLoaded is posted to the main looper, never called before this method returns.
     */
    public void setStyle(String uri, Style.OnStyleLoaded onStyleLoaded) {
        hiloPrincipal.post(() -> onStyleLoaded.onStyleLoaded(new Style(uri)));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    /**
     * Moves the camera at once, whatever the duration, and tells the camera listeners.
     */
    public void animateCamera(CameraUpdate update, int durationMs) {
        moverCamara(update.getCameraPosition(this));
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        Marker marker = markerOptions.getMarker();
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void clear() {
        markers.clear();
    }

    public void addOnMoveListener(OnMoveListener listener) {
        onMoveListeners.add(listener);
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListeners.add(listener);
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        onMapClickListeners.add(listener);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * A tap on the map away from any marker. The listeners are called in the order they were
     * added, until one returns true.
     */
    public void clickEnMapa(LatLng punto) {
        for (OnMapClickListener listener : onMapClickListeners) {
            if (listener.onMapClick(punto)) {
                return;
            }
        }
    }

    /**
     * A tap on a marker. Returns what the marker click listener returns, false without one.
     */
    public boolean clickEnMarker(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    /**
     * A drag of the map that leaves the camera centred on destino, keeping zoom, tilt and bearing.
     */
    public void moverConGesto(LatLng destino) {
        MoveGestureDetector detector = new MoveGestureDetector(Mapbox.getApplicationContext(), null);
        for (OnMoveListener listener : onMoveListeners) {
            listener.onMoveBegin(detector);
        }
        moverCamara(new CameraPosition.Builder()
                .target(destino)
                .zoom(cameraPosition.zoom)
                .tilt(cameraPosition.tilt)
                .bearing(cameraPosition.bearing)
                .build());
        for (OnMoveListener listener : onMoveListeners) {
            listener.onMove(detector);
        }
        for (OnMoveListener listener : onMoveListeners) {
            listener.onMoveEnd(detector);
        }
    }

    private void moverCamara(CameraPosition nueva) {
        cameraPosition = nueva;
        for (OnCameraMoveListener listener : onCameraMoveListeners) {
            listener.onCameraMove();
        }
    }

    public interface OnMoveListener {
        void onMoveBegin(MoveGestureDetector detector);

        void onMove(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
