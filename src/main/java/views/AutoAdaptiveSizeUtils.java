/*
 * Computes the shared scale as the screen width in pixels divided by the integer target width in
 * the application's meta-data, and keeps it in static fields after the first success.
 */
package views;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.mellavel.toothbrush_O1.utils.Log;

public class AutoAdaptiveSizeUtils {
    private static float sizeScale;
    private static int TYPE_DP = 2;
    private static int TYPE_PX = 1;
    private static int type    = TYPE_DP;

    private static boolean isGetted = false;

    /**
     * 根据屏幕宽度与清单中配置的目标宽度计算缩放比例
     */
    public static float getSizeScale(Context context) {

        // Only a successful result is cached; a missing or non-positive target returns 0 and is
        // looked up again on the next call.
        if (isGetted){
            return sizeScale;
        }
        int screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        try {
            PackageManager pm=context.getPackageManager();
            ApplicationInfo ai=pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            int targetWidth = ai.metaData == null ? 0 : ai.metaData.getInt("autoadaptivesize_targetwidth");
            if (targetWidth <= 0) {
                Log.e("AutoAdaptiveSize", "请配置 autoAdaptivesize_targetwidth，autoAdaptivesize_targetheight");
                return 0;
            }
            // Float division: a 1080px-wide screen with a target of 720 gives 1.5.
            sizeScale = screenWidth * 1.0f / targetWidth;
            isGetted = true;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls through to return sizeScale, which is still 0 because it is only set together
            // with isGetted.
            e.printStackTrace();
            Log.e("AutoAdaptiveSize", "请配置 autoAdaptivesize_targetwidth，autoAdaptivesize_targetheight");
        }
        return sizeScale;
    }
}
