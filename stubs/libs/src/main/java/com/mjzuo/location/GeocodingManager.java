// Stand-in for com.mjzuo.location's GeocodingManager.
// Written for this project from the app's calls (GApplication.kt: GeocodingManager.GeoOption()
// .setGeoType(..).setOption(..), GeocodingManager(context, option).start(listener)); not the
// original library's code.
package com.mjzuo.location;

import android.content.Context;

import com.mjzuo.location.location.GoogleGeocoding;
import com.mjzuo.location.location.IGeocoding;

/** Entry point: locates the device once with the options given. */
public class GeocodingManager {

    /** Request options. The geo type is recorded only: every type locates the same way. */
    public static class GeoOption {
        private int geoType;
        private GoogleGeocoding.SiLoOption option;

        public GeoOption() {
        }

        public GeoOption setGeoType(int geoType) {
            this.geoType = geoType;
            return this;
        }

        public GeoOption setOption(GoogleGeocoding.SiLoOption option) {
            this.option = option;
            return this;
        }
    }

    private final IGeocoding mGeocoding;

    public GeocodingManager(Context context, GeoOption option) {
        GeoOption o = option != null ? option : new GeoOption();
        mGeocoding = new GoogleGeocoding(context, o.option);
    }

    /** Locates once; the result reaches {@code listener} on the main looper. */
    public void start(IGeocoding.ISiLoResponseListener listener) {
        mGeocoding.start(listener);
    }
}
