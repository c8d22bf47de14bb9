/*
 * Keeps the texts for the loading, network-failure and empty states. loading and onNetFail pass
 * the matching configured text to setEmptyTxt, and the setters swap in custom texts.
 */
package views;

import android.view.View;
import android.widget.TextView;

public class EmptyView implements IEmptyView {
    TextView mTxtEmpty;
    private View mEmptyView;
    private String netFailDecStr = "网络错误";
    private String emptyDecStr = "暂无数据";
    private String loadingTxt = "加载中...";
    boolean isEmptyEnable = true;

    public void setEmptyDecStr(String emptyDecStr) {
        this.emptyDecStr = emptyDecStr;
    }

    public void setNetFailDecStr(String netFailDecStr) {
        this.netFailDecStr = netFailDecStr;
    }

    @Override
    public void onNetFail(Throwable e) {
        // The exception is not inspected, so every failure maps to the same netFailDecStr.
        setEmptyTxt(netFailDecStr);
    }

    @Override
    public void onSuccess() {

    }

    /**
     * Only stored here; it is used on the next loading call.
     */
    public void setLoadingTxt(String loadingTxt) {
        this.loadingTxt = loadingTxt;
    }

    public void setEmptyEnable(boolean emptyEnable) {
        isEmptyEnable = emptyEnable;
    }

    @Override
    public void loading() {
        setEmptyTxt(loadingTxt);
    }

    private void setEmptyTxt(String txt) {

    }

    @Override
    public void isEmpty() {

    }

    public EmptyView(View view) {
    }
}
