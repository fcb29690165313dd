/*
 * Stand-in for the customer-service plugin, not the service: it keeps what launch and
 * showCustomService got; the activity's life-cycle calls do nothing.
 */
package com.qk.plugin.customservice;

import android.app.Activity;

public class QKCustomService {
    private static QKCustomService sInstance;

    public CustomServiceBean launched, shown;

    public static QKCustomService getInstance() {
        if (sInstance == null) {
            sInstance = new QKCustomService();
        }
        return sInstance;
    }

    public void launch(Activity activity, CustomServiceBean bean) {
        launched = bean;
    }

    public void showCustomService(Activity activity, CustomServiceBean bean) {
        shown = bean;
    }

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
