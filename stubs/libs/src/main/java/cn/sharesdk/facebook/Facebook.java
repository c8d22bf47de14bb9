// Stand-in for ShareSDK's Facebook platform (cn.sharesdk.facebook).
// Written for this project from the app's calls (NAME passed to ShareSDK.getPlatform); not the
// original SDK's code. Behaviour is the plain local one of cn.sharesdk.framework.Platform.
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {
    public static final String NAME = "Facebook";

    public Facebook() {
        super(NAME);
    }
}
