// Stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework).
// Written for this project from the app's calls (UserPresenter.kt, SharedManager.kt implement it
// as `object : PlatformActionListener`); not the original SDK's code.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Outcome of a platform action. Called on the main looper; platform, map and throwable are never
 * null when called by this stand-in.
 *
 * @see Platform#ACTION_USER_INFO
 * @see Platform#ACTION_SHARE
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
