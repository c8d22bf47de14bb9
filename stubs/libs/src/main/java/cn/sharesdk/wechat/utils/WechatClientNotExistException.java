// Stand-in for ShareSDK's WechatClientNotExistException (cn.sharesdk.wechat.utils).
// Written for this project from the app's calls (UserPresenter.kt checks `throwable is
// WechatClientNotExistException` in onError); not the original SDK's code. The local stand-in
// never raises it, as it needs no WeChat client.
package cn.sharesdk.wechat.utils;

/** The WeChat app is not installed. */
public class WechatClientNotExistException extends Exception {
    private static final long serialVersionUID = 1L;

    public WechatClientNotExistException() {
        super("WeChat client is not installed");
    }
}
