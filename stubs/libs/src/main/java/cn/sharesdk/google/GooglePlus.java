// Stand-in for ShareSDK's GooglePlus platform (cn.sharesdk.google).
// Written for this project from the app's calls (NAME passed to ShareSDK.getPlatform); not the
// original SDK's code. Behaviour is the plain local one of cn.sharesdk.framework.Platform.
package cn.sharesdk.google;

import cn.sharesdk.framework.Platform;

public class GooglePlus extends Platform {
    public static final String NAME = "GooglePlus";

    public GooglePlus() {
        super(NAME);
    }
}
