// Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework).
// Written for this project from the app's calls (UserPresenter.kt reads db.userId, db.userIcon,
// db.userName and db.get("unionid")); not the original SDK's code.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/** The signed-in account of one platform, kept in memory. Empty until an account is set. */
public class PlatformDb {
    static final String KEY_USER_ID = "userID";
    static final String KEY_USER_NAME = "nickname";
    static final String KEY_USER_ICON = "icon";

    private final Map<String, String> mValues = new HashMap<>();

    PlatformDb() {
    }

    /** The value stored under {@code key}, or null. */
    public synchronized String get(String key) {
        return mValues.get(key);
    }

    /** The user id, "" when no account is stored. */
    public String getUserId() {
        return orEmpty(get(KEY_USER_ID));
    }

    /** The display name, "" when no account is stored. */
    public String getUserName() {
        return orEmpty(get(KEY_USER_NAME));
    }

    /** The avatar URL, "" when there is none. */
    public String getUserIcon() {
        return orEmpty(get(KEY_USER_ICON));
    }

    synchronized void put(String key, String value) {
        mValues.put(key, value);
    }

    synchronized void clear() {
        mValues.clear();
    }

    synchronized boolean hasAccount() {
        return mValues.get(KEY_USER_ID) != null;
    }

    synchronized HashMap<String, Object> toMap() {
        return new HashMap<String, Object>(mValues);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
