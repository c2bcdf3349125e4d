// Stand-in for the Mapbox SDK, which cannot run on a JVM (its maps draw through a native library).
package com.mapbox.mapboxsdk.location;

import android.content.Context;

/**
 * How the user's location would be drawn. Only stored.
 */
public final class LocationComponentOptions {

    private final float elevation;
    private final float accuracyAlpha;

    private LocationComponentOptions(float elevation, float accuracyAlpha) {
        this.elevation = elevation;
        this.accuracyAlpha = accuracyAlpha;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static final class Builder {

        private float elevation;
        private float accuracyAlpha;

        public Builder elevation(float elevation) {
            this.elevation = elevation;
            return this;
        }

        public Builder accuracyAlpha(float accuracyAlpha) {
            this.accuracyAlpha = accuracyAlpha;
            return this;
        }

        public LocationComponentOptions build() {
            return new LocationComponentOptions(elevation, accuracyAlpha);
        }
    }
}
