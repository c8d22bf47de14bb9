// Stand-in for JPush's alias/tag result callback (cn.jpush.android.api).
// Written for this project from the app's calls (JPushHelper.kt passes a 3-argument lambda to
// JPushInterface.setAlias); not the original SDK's code.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Result of an alias/tag operation. A Java interface so Kotlin callers can pass a lambda
 * {@code { code, alias, tags -> ... }}.
 */
public interface TagAliasCallback {
    /**
     * @param responseCode {@link JPushInterface#RESULT_OK} on success, an error code otherwise
     * @param alias        the alias now stored (null if none)
     * @param tags         the tags now stored (null if none)
     */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
