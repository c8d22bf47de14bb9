// Stand-in for MobSDK's MobSDK entry class (com.mob).
// Written for this project from the app's calls (GApplication.kt: submitPolicyGrantResult);
// not the original SDK's code. There is no Mob service: the grant is kept in memory.
package com.mob;

import android.os.Handler;
import android.os.Looper;

public final class MobSDK {

    private static volatile boolean sPolicyGranted;

    private MobSDK() {
    }

    /** Records the user's privacy-policy answer and reports onComplete(null) on the main looper. */
    public static void submitPolicyGrantResult(boolean granted, final OperationCallback<Void> callback) {
        sPolicyGranted = granted;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(null);
            }
        });
    }
}
