// Stand-in for the Mapbox SDK, which cannot run on a JVM (its maps draw through a native library).
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty view holding one MapboxMap. The lifecycle calls do nothing, except that onDestroy drops
 * an onMapReady not yet delivered.
 */
public class MapView extends FrameLayout {

    private final Handler hiloPrincipal = new Handler(Looper.getMainLooper());
    private MapboxMap mapboxMap;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * onMapReady is posted to the main looper, never called before this method returns.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapboxMap == null) {
            mapboxMap = new MapboxMap();
        }
        hiloPrincipal.post(() -> callback.onMapReady(mapboxMap));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        hiloPrincipal.removeCallbacksAndMessages(null);
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
