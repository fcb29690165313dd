/* Stand-in for the QuickGame SDK's login state: 1 is a successful login. */
package com.quickgame.android.sdk.model;

public class QGUserHolder {
    private final int mStateCode;

    public QGUserHolder(int stateCode) {
        mStateCode = stateCode;
    }

    public int getStateCode() {
        return mStateCode;
    }
}
