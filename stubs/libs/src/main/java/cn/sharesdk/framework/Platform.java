// Stand-in for ShareSDK's Platform (cn.sharesdk.framework).
// Written for this project from the app's calls (UserPresenter.kt: platformActionListener,
// SSOSetting, removeAccount, showUser, db; SharedManager.kt: ShareParams, SHARE_IMAGE,
// SHARE_WEBPAGE, share); not the original SDK's code.
// No sign-in or sharing service can be reached: showUser signs in a local account derived from
// the platform name, and share completes at once. Results reach the listener on the main looper.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    /** Share types for {@link ShareParams#setShareType}. */
    public static final int SHARE_WEBPAGE = 2;
    public static final int SHARE_IMAGE = 1;

    /** Action codes passed to {@link PlatformActionListener}. */
    public static final int ACTION_USER_INFO = 1;
    public static final int ACTION_SHARE = 2;

    /** What to share; plain holder of the values set. */
    public static class ShareParams {
        private String title;
        private String text;
        private String imagePath;
        private String url;
        private int shareType;

        public ShareParams() {
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }

    private final String mName;
    private final PlatformDb mDb = new PlatformDb();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile PlatformActionListener mListener;
    private volatile boolean mSsoDisabled;

    protected Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public PlatformActionListener getPlatformActionListener() {
        return mListener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /** Records whether client single sign-on is disabled; sign-in is local either way. */
    public void SSOSetting(boolean disabled) {
        mSsoDisabled = disabled;
    }

    /** Forgets the stored account. */
    public void removeAccount(boolean removeCookie) {
        mDb.clear();
    }

    public PlatformDb getDb() {
        return mDb;
    }

    /**
     * Signs in if needed and reports the user's info through onComplete with
     * {@link #ACTION_USER_INFO}. The account is local: user id "&lt;name&gt;-local-user", user
     * name "&lt;name&gt; user", no icon. {@code account} (another user to look up) is ignored.
     */
    public void showUser(String account) {
        if (!mDb.hasAccount()) {
            mDb.put(PlatformDb.KEY_USER_ID, mName + "-local-user");
            mDb.put(PlatformDb.KEY_USER_NAME, mName + " user");
            mDb.put(PlatformDb.KEY_USER_ICON, "");
        }
        HashMap<String, Object> info = new HashMap<>();
        info.put("id", mDb.getUserId());
        info.put("nickname", mDb.getUserName());
        info.put("icon", mDb.getUserIcon());
        complete(ACTION_USER_INFO, info);
    }

    /** Completes through onComplete with {@link #ACTION_SHARE} and an empty result map. */
    public void share(ShareParams params) {
        complete(ACTION_SHARE, new HashMap<String, Object>());
    }

    private void complete(final int action, final HashMap<String, Object> result) {
        final PlatformActionListener listener = mListener;
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, action, result);
            }
        });
    }
}
