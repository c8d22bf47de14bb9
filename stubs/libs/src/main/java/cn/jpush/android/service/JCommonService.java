// Stand-in for JPush's JCommonService (cn.jpush.android.service).
// Written for this project from the app's calls (JPushService.kt is an empty subclass); not the
// original SDK's code. With no push connection to keep, the service does no work.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    /** Not bindable: returns null. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Nothing to run: stops itself and asks not to be restarted. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
