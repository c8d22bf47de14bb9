// Stand-in for ShareSDK's ShareSDK entry class (cn.sharesdk.framework).
// Written for this project from the app's calls (UserPresenter.kt, SharedManager.kt:
// getPlatform(NAME), setActivity); not the original SDK's code.
package cn.sharesdk.framework;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

public final class ShareSDK {

    private static final Map<String, Platform> sPlatforms = new HashMap<>();
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);

    private ShareSDK() {
    }

    /**
     * The platform named {@code name} (one of the platforms' NAME constants), the same instance
     * on every call; null for an unknown name.
     */
    public static synchronized Platform getPlatform(String name) {
        if (name == null) {
            return null;
        }
        Platform p = sPlatforms.get(name);
        if (p == null) {
            p = create(name);
            if (p != null) {
                sPlatforms.put(name, p);
            }
        }
        return p;
    }

    /** Keeps (weakly) the activity sign-in would be shown from. */
    public static synchronized void setActivity(Activity activity) {
        sActivity = new WeakReference<>(activity);
    }

    private static Platform create(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (GooglePlus.NAME.equals(name)) {
            return new GooglePlus();
        } else if (Facebook.NAME.equals(name)) {
            return new Facebook();
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo();
        }
        return null;
    }
}
