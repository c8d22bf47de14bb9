// Stand-in for JPush's JPushInterface (cn.jpush.android.api).
// Written for this project from the app's calls (JPushHelper.kt: setAlias with a result lambda);
// not the original SDK's code. There is no push server here: the alias is kept locally in
// SharedPreferences and the result is reported on the main looper.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public final class JPushInterface {

    /** Broadcast action of a notification push arriving; see JPushMessageReceiver. */
    public static final String ACTION_NOTIFICATION_RECEIVED =
            "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

    /** Extras read from an {@link #ACTION_NOTIFICATION_RECEIVED} broadcast. */
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** Result code of a successful alias operation. */
    public static final int RESULT_OK = 0;
    /** Result code when the arguments are unusable (null context). */
    public static final int RESULT_INVALID_ARGUMENT = 6001;

    private static final String PREFS = "jpush_local";
    private static final String KEY_ALIAS = "alias";

    private JPushInterface() {
    }

    /**
     * Stores {@code alias} locally (null or "" clears it) and reports the result to
     * {@code callback} on the main looper.
     */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        final int code;
        if (context == null) {
            code = RESULT_INVALID_ARGUMENT;
        } else {
            SharedPreferences sp = context.getApplicationContext() != null
                    ? context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (alias == null || alias.isEmpty()) {
                sp.edit().remove(KEY_ALIAS).apply();
            } else {
                sp.edit().putString(KEY_ALIAS, alias).apply();
            }
            code = RESULT_OK;
        }
        if (callback == null) {
            return;
        }
        final String reported = code == RESULT_OK && alias != null && !alias.isEmpty() ? alias : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, reported, (Set<String>) null);
            }
        });
    }
}
