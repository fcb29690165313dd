/* Stand-in for the QuickGame SDK's signed-in account. */
package com.quickgame.android.sdk.bean;

public class QGUserData {
    private final String mUid, mUserName;

    public QGUserData(String uid, String userName) {
        mUid = uid;
        mUserName = userName;
    }

    public String getUid() {
        return mUid;
    }

    public String getUserName() {
        return mUserName;
    }
}
