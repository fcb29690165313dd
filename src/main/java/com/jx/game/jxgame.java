/*
 * Hosts a Cocos2d-x game activity and links it to a game platform SDK, a customer-service plugin,
 * an analytics tracker and the native layer reached through xtools. onCreate first gates on
 * storage permission through isPermissionLocal. That check either shows a dialog that sends the
 * user to system settings, or marks the game initialised and calls xtools.initSDCard; onResume
 * re-runs the check when the user comes back. onSdkInit then sets up the SDK, whose login and
 * logout callbacks report to native code by name through xtools.onCallFunctionToDo. Native code
 * drives the SDK through public methods taking JSON strings (setUserInfo, onSdkPay) and through
 * login, channel, exit and APK-install helpers.
 */
package com.jx.game;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.kochava.base.Tracker;
import com.qk.plugin.customservice.CustomServiceBean;
import com.qk.plugin.customservice.QKCustomService;
import com.quickgame.android.sdk.QuickGameManager;
import com.quickgame.android.sdk.bean.QGOrderInfo;
import com.quickgame.android.sdk.bean.QGRoleInfo;
import com.quickgame.android.sdk.bean.QGUserData;
import com.quickgame.android.sdk.model.QGUserHolder;
import com.xtools.xtools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class jxgame extends Cocos2dxActivity {
    /**
     * Static flag set when the user leaves for the settings screen or a permission result arrives;
     * onResume clears it and runs the permission check again, once per setting.
     */
    private static boolean m_isResumeInit = false;
    public static final String TAG = "jxgame";
    /**
     * Static handle to the running activity, used by SDK callbacks and dialog listeners that run
     * outside instance context.
     */
    public static jxgame mClient = null;

    // Request Code
    private static final int PERMISSION_REQUEST_CODE = 1000 * 10 + 86;

    /**
     * Each entry is checked on every pass of isPermissionLocal, so adding a permission here
     * extends the gate with no other change.
     */
    private String[] permissionArray = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Static so a later check can cancel a dialog that is still showing instead of stacking a
     * second one.
     */
    private static Dialog m_alertDialog;
    private QuickGameManager sdkInstance;
    /**
     * Turns true only when the permission gate is passed; after that isPermissionLocal does
     * nothing, so xtools.initSDCard runs at most once per activity instance.
     */
    private boolean m_bGameInit = false;
    private String sProductCode = "YOUR_PRODUCT_CODE";
    /**
     * Filled by a successful login and cleared on logout; setUserInfo passes them to the
     * customer-service screen, so they are empty if no one is logged in.
     */
    private String m_uid = "", m_uname = "";

    /**
     * Time of the last accepted pay request, read and updated only by isValidHits.
     */
    protected long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so mClient already points at this activity while the base
        // class sets itself up.
        mClient = this;
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The native bridge is set up before the permission check because that check can call
        // xtools.initSDCard.
        xtools.initJni(jxgame.mClient);
        isPermissionLocal();
        onSdkInit();
    }

    /**
     * Runtime permissions are checked only when both the device and the target SDK are at least
     * Android M; below that, or if the package lookup fails, it falls straight through to
     * initialisation. If any permission is missing it shows the dialog and returns with
     * m_bGameInit still false, so the game stays blocked.
     */
    public void isPermissionLocal() {
        if (m_bGameInit == false) {
            // Cancels an earlier dialog so repeated calls from Cancel or onResume never leave two
            // on screen.
            if (m_alertDialog != null && m_alertDialog.isShowing()) {
                m_alertDialog.cancel();
            }

            PackageInfo mPackageInfo = null;
            try {
                mPackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                int mTargetSdk = mPackageInfo.applicationInfo.targetSdkVersion;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mTargetSdk >= Build.VERSION_CODES.M) {
                    ArrayList<String> permiList = new ArrayList<String>();
                    String sTips = "The game needs to open storage and write permission\notherwise it will not be able to open the game!";

                    for (String permission : permissionArray) {
                        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                            permiList.add(permission);
                        }
                    }

                    // Holds only the permissions not yet granted; an empty array means all are
                    // granted and the method goes on to initialise.
                    String[] permissionNo = permiList.toArray(new String[permiList.size()]);
                    if (permissionNo.length > 0) {
                        m_alertDialog = new AlertDialog.Builder(this).setMessage(sTips).setPositiveButton("Authorize", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Arms onResume so that, when the user comes back from the
                                        // settings screen, the permission check runs again.
                                        m_isResumeInit = true;
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Re-enters the check; while the permission is still
                                        // missing the dialog simply appears again, so Cancel
                                        // cannot get past the gate.
                                        isPermissionLocal();
                                    }
                                }).create();

                        m_alertDialog.show();
                        return;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Reached when every permission is granted, when the device or target SDK is below M,
            // or after a failed package lookup.
            m_bGameInit = true;
            xtools.initSDCard();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only after onSdkInit has created the SDK instance; earlier results go to the
        // base class alone.
        if (sdkInstance != null) {
            sdkInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override // 权限申请后返回的结果
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this request code cancels the dialog, arms the re-check in onResume and logs each
        // permission's grant state; other codes go straight to the base class and the SDK.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (m_alertDialog != null && m_alertDialog.isShowing()) {
                m_alertDialog.cancel();
            }
            m_isResumeInit = true;

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Log.i("======未开启权限:" + permissions[i], "======未开启权限:" + permissions[i]);
                } else {
                    Log.i("======开启权限:" + permissions[i], "======开启权限:" + permissions[i]);
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (sdkInstance != null) {
            sdkInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (sdkInstance != null) {
            sdkInstance.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sdkInstance != null) {
            sdkInstance.onResume(this);
        }
        // The customer-service plugin gets its lifecycle calls whether or not the SDK exists yet.
        QKCustomService.getInstance().onResume(this);

        // Example: the user taps Authorize, grants storage in settings and returns; this clears
        // the flag, isPermissionLocal finds nothing missing, and initialisation runs.
        if (m_isResumeInit) {
            m_isResumeInit = false;
            isPermissionLocal();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sdkInstance != null) {
            sdkInstance.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sdkInstance != null) {
            sdkInstance.onStop(this);
        }
        QKCustomService.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sdkInstance != null) {
            sdkInstance.onDestroy(this);
        }
        QKCustomService.getInstance().onDestroy(this);
    }

    /**
     * Every key is read with getString, so any missing key throws JSONException, which is only
     * logged and nothing reaches the SDK. Nothing happens unless userId is not "0" and userName is
     * not empty. nType "0", "1" and "2" update the role, and only "1" passes true as the first
     * argument. "0" also launches the customer-service plugin, and "10" opens its screen filled
     * with the login identity.
     */
    public void setUserInfo(String sInfo) {
        try {
            JSONObject jsnObj = new JSONObject(sInfo);
            String nServerSel = jsnObj.getString("serverSel");
            // An empty or "0" server selection becomes "1"; that value, not serverId, is what the
            // role info gets as its server id.
            if (nServerSel.equals("") || nServerSel.equals("0")) {
                nServerSel = "1";
            }
            String sType = jsnObj.getString("nType");
            String dwUserId = jsnObj.getString("userId");
            String szUserName = jsnObj.getString("userName");
            String lUserLevel = jsnObj.getString("userLv");
            String lUserVipLevel = jsnObj.getString("userVip");
            String sServerName = jsnObj.getString("serverName");
            String lServerId = jsnObj.getString("serverId");
            String fMoneyNum = jsnObj.getString("userEMoney");

            if (dwUserId.equals("0") == false && szUserName.equals("") == false) {
                if (sType.equals("0") || sType.equals("1") || sType.equals("2")) {
                    QGRoleInfo roleInfo = new QGRoleInfo();
                    roleInfo.setRoleId(dwUserId);
                    roleInfo.setRoleLevel(lUserLevel);
                    roleInfo.setRoleName(szUserName);
                    roleInfo.setServerName(sServerName);
                    roleInfo.setServerId(nServerSel);
                    roleInfo.setVipLevel(lUserVipLevel);

                    sdkInstance.updateRoleInfo(sType.equals("1"), roleInfo);

                    if (sType.equals("0")) {
                        CustomServiceBean customServiceBean = new CustomServiceBean();

                        QKCustomService.getInstance().launch(this, customServiceBean);
                    }
                }
                if (sType.equals("10")) // 显示客服
                {
                    CustomServiceBean customServiceBean = new CustomServiceBean();
                    customServiceBean.setUid(m_uid);
                    customServiceBean.setUsername(m_uname);
                    customServiceBean.setRoleBalance(fMoneyNum);
                    customServiceBean.setRoleId(dwUserId);
                    customServiceBean.setRoleName(szUserName);
                    customServiceBean.setRolePartyName("");
                    customServiceBean.setRoleServerName(sServerName);
                    customServiceBean.setProductCode(sProductCode);
                    customServiceBean.setVipLevel(lUserVipLevel);
                    QKCustomService.getInstance().showCustomService(this, customServiceBean);
                }

            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Calls the SDK's onCreate before init, then registers callbacks that pass login state back to
     * native code and keep m_uid and m_uname in step. Must run before onSdkPay, which uses
     * sdkInstance without a null check.
     */
    public void onSdkInit() {
        sdkInstance = QuickGameManager.getInstance();

        sdkInstance.onCreate(this);

        sdkInstance.init(this, sProductCode, new QuickGameManager.SDKCallback() {
            @Override
            public void onInitFinished(boolean success) {
                if (!success) {
                    // Posted through runOnUiThread so the Toast is shown from the UI thread
                    // whichever thread runs this callback.
                    jxgame.mClient.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(jxgame.mClient, "Error:Init Failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onLoginFinished(QGUserData userData, QGUserHolder state) {
                int stateCode = state.getStateCode();
                // 1 means login succeeded
                if (stateCode == 1) {
                    m_uid = userData.getUid();
                    m_uname = userData.getUserName();
                    // Native code gets the uid followed by "||" on success and just "||"
                    // otherwise; uid "123" sends "123||".
                    xtools.onCallFunctionToDo("loginSuccess", m_uid + "||");
                } else {
                    xtools.onCallFunctionToDo("loginSuccess", "||");
                }
            }

            @Override
            public void onLogout() {
                // Logout first reports an empty login result, then sends loginOut, then clears the
                // cached identity used by setUserInfo.
                xtools.onCallFunctionToDo("loginSuccess", "||");
                xtools.onCallFunctionToDo("loginOut", "");
                m_uid = "";
                m_uname = "";
            }
        });

        // Sets up the analytics tracker that sendKochavaEvent sends named events through.
        Tracker.configure(new Tracker.Configuration(getApplicationContext()).setAppGuid("YOUR_KOCHAVA_APP_GUID").setLogLevel(3));
    }

    public void sendKochavaEvent(String sEvent) {
        Tracker.sendEvent(new Tracker.Event(sEvent));
    }

    public void onSdkLogin() {
        if (sdkInstance != null) {
            sdkInstance.login(this);
        }
    }

    public void onSdkSwitch() {
        onSdkLogin();
    }

    /**
     * Returns "" until onSdkInit has run, otherwise the channel id with "-android" appended, for
     * example "5-android".
     */
    public String getChannelIdS() {
        String sID = "";
        if (sdkInstance != null) {
            sID = sdkInstance.getChannelId() + "-android";
        }
        return sID;
    }

    /**
     * Accepts a call only if more than 3000 ms have passed since the last accepted one; rejected
     * calls do not move the timer. Accepted at t=0, a call at 2500 ms is rejected and one at 3001
     * ms is accepted.
     */
    protected boolean isValidHits() {
        boolean canClick;

        if (System.currentTimeMillis() - lastClickTime > 3000) {
            canClick = true;
            lastClickTime = System.currentTimeMillis();
        } else
            canClick = false;

        return canClick;
    }

    /**
     * Builds the extras string from eight underscore-joined fields. userId 7, serverSel 2,
     * accountId 9, order A1, nItemType 3, goodmoney 6 and channel c give "7_2_9_A1_3_6_vie_c". A
     * missing key throws JSONException before any order is made.
     */
    public void onSdkPay(String payInfo) {
        try {
            JSONObject jsnObj = new JSONObject(payInfo);
            String suser_url = jsnObj.getString("url");
            String sPrice = jsnObj.getString("goodmoney");
            String sName = jsnObj.getString("goodName");
            String goodId = jsnObj.getString("goodId");
            String suser_gameName = jsnObj.getString("gameType");
            String suser_sid = jsnObj.getString("serverSel");
            String suser_id = jsnObj.getString("accountId");
            String suser_userid = jsnObj.getString("userId");
            String sOrderId = jsnObj.getString("order");
            String nItemType = jsnObj.getString("nItemType");
            String sRoleName = jsnObj.getString("userName");
            String lRoleLevel = jsnObj.getString("userLv");
            String lRoleVipLevel = jsnObj.getString("userVip");
            String sServerName = jsnObj.getString("serverName");
            String extParam = suser_userid + "_" + suser_sid + "_" + suser_id + "_" + sOrderId + "_" + nItemType + "_" + sPrice + "_" + "vie" + "_" + sdkInstance.getChannelId();

            // A request within 3 s of an accepted one is dropped without calling back to native
            // code, so the game gets neither paySuccess nor payFail for it.
            if (isValidHits()) {
                QGOrderInfo orderInfo = new QGOrderInfo();
                orderInfo.setOrderSubject(sName);
                orderInfo.setProductOrderId(sOrderId);
                orderInfo.setExtrasParams(extParam);
                orderInfo.setGoodsId(goodId);
                // The amount is fixed at 1; the goodmoney price reaches the SDK only inside the
                // extras string.
                orderInfo.setAmount(1d);
                QGRoleInfo roleInfo = new QGRoleInfo();
                roleInfo.setRoleId(suser_userid);
                roleInfo.setRoleName(sRoleName);
                roleInfo.setRoleLevel(lRoleLevel);
                roleInfo.setServerName(sServerName);
                roleInfo.setVipLevel(lRoleVipLevel);
                // Failure and cancel both report payFail, so native code cannot tell them apart.
                sdkInstance.pay(this, orderInfo, roleInfo, new QuickGameManager.QGPaymentCallback() {
                    @Override
                    public void onPaySuccess(String s, String s1) {
                        xtools.onCallFunctionToDo("paySuccess", "");
                    }

                    @Override
                    public void onPayFailed(String s, String s1) {
                        xtools.onCallFunctionToDo("payFail", "");
                    }

                    @Override
                    public void onPayCancel(String s, String s1) {
                        xtools.onCallFunctionToDo("payFail", "");
                    }
                });
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Empty hook called from the exit dialog's YES handler.
     */
    public void _onExitGame() {

    }

    /**
     * Asks for confirmation; YES ends the process with killProcess, and NO just closes the dialog.
     */
    public void onExitGame() {
        Dialog alertDialog = new AlertDialog.Builder(getContext()).setTitle("Tip").setMessage("Do you want to quit the game?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
                jxgame.mClient._onExitGame();
            }
        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        alertDialog.show();
    }

    /**
     * Starts the system installer only if the file exists and hasSameSigner accepts it; returns
     * whether the install intent was started.
     */
    public static boolean installApp(String strPath) {
        boolean bRet = false;
        File updateApk = new File(strPath);
        if (updateApk.exists() && hasSameSigner(Cocos2dxActivity.getContext(), updateApk.getAbsolutePath())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(updateApk),
                    "application/vnd.android.package-archive");
            Cocos2dxActivity.getContext().startActivity(intent);
            bRet = true;
        }

        return bRet;
    }

    /**
     * Returns false if the archive cannot be parsed, it carries no signatures, the installed
     * package has none, or the package lookup fails. Arrays.equals needs the same count and order
     * of signatures, each matched with Signature.equals.
     */
    private static boolean hasSameSigner(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onLoadNativeLibraries() {
        // System.loadLibrary maps "game" to libgame.so, which must load before the engine's native
        // calls.
        System.loadLibrary("game");
    }

    /**
     * Gives the external storage root with a trailing slash when it is mounted, otherwise a fixed
     * fallback path; callers can rely on the trailing slash either way.
     */
    public static String getSDPath() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            System.out.println(Environment.getExternalStorageDirectory().toString());
            return Environment.getExternalStorageDirectory().toString() + "/";
        } else {
            return "/mnt/sdcard/";
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // Supplies the surface the Cocos2d-x base class renders into; the config chooser asks for
        // 5, 6 and 5 colour bits, no alpha, a 16-bit depth buffer and an 8-bit stencil.
        Cocos2dxGLSurfaceView glSurfaceView = new LuaGLSurfaceView(this);
        // rgba5658
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

}
