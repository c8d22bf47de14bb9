// Stand-in for ShareSDK's SinaWeibo platform (cn.sharesdk.sina.weibo).
// Written for this project from the app's calls (NAME passed to ShareSDK.getPlatform); not the
// original SDK's code. Behaviour is the plain local one of cn.sharesdk.framework.Platform.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
