/*
 * Stand-in for the QuickGame sign-in and billing SDK, not the service: init answers at once
 * (failing when a test says so), login answers with the account a test signed in, a test can log
 * that user out, and pay answers unpaid unless a test's own call set paid. What it gets is kept
 * for tests to read; the activity's life-cycle calls do nothing.
 */
package com.quickgame.android.sdk;

import android.app.Activity;
import android.content.Intent;

import com.quickgame.android.sdk.bean.QGOrderInfo;
import com.quickgame.android.sdk.bean.QGRoleInfo;
import com.quickgame.android.sdk.bean.QGUserData;
import com.quickgame.android.sdk.model.QGUserHolder;

public class QuickGameManager {
    public interface SDKCallback {
        void onInitFinished(boolean success);

        void onLoginFinished(QGUserData userData, QGUserHolder state);

        void onLogout();
    }

    public interface QGPaymentCallback {
        void onPaySuccess(String orderId, String message);

        void onPayFailed(String orderId, String message);

        void onPayCancel(String orderId, String message);
    }

    private static QuickGameManager sInstance;

    public boolean initFails = false;
    public boolean paid = false;
    public String channelId = "";
    public QGUserData signedIn;
    public String productCode;
    public QGOrderInfo order;
    public QGRoleInfo payRole, role;
    public boolean roleFlag;
    private SDKCallback mCallback;

    public static QuickGameManager getInstance() {
        if (sInstance == null) {
            sInstance = new QuickGameManager();
        }
        return sInstance;
    }

    public void init(Activity activity, String productCode, SDKCallback callback) {
        this.productCode = productCode;
        mCallback = callback;
        callback.onInitFinished(!initFails);
    }

    public void login(Activity activity) {
        mCallback.onLoginFinished(signedIn, new QGUserHolder(signedIn != null ? 1 : 2));
    }

    public void logout() {
        signedIn = null;
        mCallback.onLogout();
    }

    public void updateRoleInfo(boolean isCreate, QGRoleInfo roleInfo) {
        roleFlag = isCreate;
        role = roleInfo;
    }

    public void pay(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo, QGPaymentCallback callback) {
        order = orderInfo;
        payRole = roleInfo;
        if (paid) {
            callback.onPaySuccess(orderInfo.productOrderId, "");
        } else {
            callback.onPayFailed(orderInfo.productOrderId, "unpaid");
        }
    }

    public String getChannelId() {
        return channelId;
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
