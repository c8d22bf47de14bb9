// Stand-in for com.mjzuo.location's IGeocoding.
// Written for this project from the app's calls (GApplication.kt implements
// IGeocoding.ISiLoResponseListener as `object : IGeocoding.ISiLoResponseListener`); not the
// original library's code.
package com.mjzuo.location.location;

import com.mjzuo.location.bean.Latlng;

/** A one-shot locator. */
public interface IGeocoding {

    /** Finds the device's position once and reports it to {@code listener} on the main looper. */
    void start(ISiLoResponseListener listener);

    /** Outcome of a one-shot location request; exactly one method is called, once. */
    interface ISiLoResponseListener {
        void onSuccess(Latlng latlng);

        /** {@code errorMsg} is never null. */
        void onFail(String errorMsg);
    }
}
