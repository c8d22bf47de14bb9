// Stand-in for ShareSDK's Wechat platform (cn.sharesdk.wechat.friends).
// Written for this project from the app's calls (NAME passed to ShareSDK.getPlatform); not the
// original SDK's code. Behaviour is the plain local one of cn.sharesdk.framework.Platform.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
