// Stand-in for the Mapbox SDK, which cannot run on a JVM (its maps draw through a native library).
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

/**
 * What activateLocationComponent receives: the context, the loaded style and the options.
 */
public final class LocationComponentActivationOptions {

    private final Context context;
    private final Style style;
    private final LocationComponentOptions locationComponentOptions;

    private LocationComponentActivationOptions(Context context, Style style, LocationComponentOptions locationComponentOptions) {
        this.context = context;
        this.style = style;
        this.locationComponentOptions = locationComponentOptions;
    }

    public static Builder builder(Context context, Style style) {
        return new Builder(context, style);
    }

    public static final class Builder {

        private final Context context;
        private final Style style;
        private LocationComponentOptions locationComponentOptions;

        private Builder(Context context, Style style) {
            this.context = context;
            this.style = style;
        }

        public Builder locationComponentOptions(LocationComponentOptions locationComponentOptions) {
            this.locationComponentOptions = locationComponentOptions;
            return this;
        }

        public LocationComponentActivationOptions build() {
            return new LocationComponentActivationOptions(context, style, locationComponentOptions);
        }
    }
}
