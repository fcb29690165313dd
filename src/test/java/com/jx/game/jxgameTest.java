/*
 * Drives jxgame under Robolectric the way the Lua game would, through the static jxgame.mClient,
 * and checks the results in QuickGameManager, QKCustomService, Tracker and Cocos2dxLuaJavaBridge,
 * whose public fields and lists record what they were given. Those classes keep static instances
 * and lists, so resetStaticState clears them before each test and then fetches the singletons the
 * activity will use. start builds and sets up the activity, granting storage first if asked.
 * lastCalls reads the Lua calls that were recorded, and click presses a dialog button. Tests call
 * start before they use mClient, because the reset sets mClient to null.
 */
package com.jx.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.kochava.base.Tracker;
import com.qk.plugin.customservice.QKCustomService;
import com.quickgame.android.sdk.QuickGameManager;
import com.quickgame.android.sdk.bean.QGUserData;
import com.xtools.xtools;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Each feature of jxgame as the Lua game calls it on jxgame.mClient, through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class jxgameTest {
    /**
     * The string has no closing brace, so each test appends nType, serverSel and "}". The keys are
     * unquoted and the values use single quotes, which org.json's lenient parser accepts.
     */
    private static final String ROLE = "{userId:'55',userName:'Hero',userLv:'9',userVip:'2',serverName:'S3',serverId:'3',userEMoney:'70'";
    /**
     * This string also lacks serverName. payWithAMissingKeyMakesNoOrder sends it without that key
     * and expects no order.
     */
    private static final String PAY = "{url:'u',goodmoney:'6',goodName:'Gems',goodId:'g1',gameType:'jx',serverSel:'3',accountId:'a1',userId:'55',order:'o9',nItemType:'2',userName:'Hero',userLv:'9',userVip:'2'";
    private QuickGameManager sdk;
    private QKCustomService service;

    @Before
    public void resetStaticState() {
        // Static state would otherwise carry over from earlier tests. The singletons are nulled so
        // that getInstance makes new ones with default fields.
        ReflectionHelpers.setStaticField(QuickGameManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(QKCustomService.class, "sInstance", null);
        ReflectionHelpers.setStaticField(jxgame.class, "m_isResumeInit", false);
        jxgame.mClient = null;
        Cocos2dxLuaJavaBridge.calls.clear();
        Tracker.events.clear();
        Tracker.configuration = null;
        // These are fetched after the reset, so they are the same instances that jxgame gets from
        // getInstance.
        sdk = QuickGameManager.getInstance();
        service = QKCustomService.getInstance();
    }

    private ActivityController<jxgame> start(boolean storageGranted) {
        if (storageGranted) {
            // The permission is granted before the activity is built, so its startup check already
            // sees it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(jxgame.class).setup();
    }

    /**
     * Joins the last count calls as "name=value;". For example, calls ("a","1") and ("b","") with
     * count 2 give "a=1;b=;". A count larger than the list makes subList throw.
     */
    private static String lastCalls(int count) {
        StringBuilder sb = new StringBuilder();
        int size = Cocos2dxLuaJavaBridge.calls.size();
        for (String[] call : Cocos2dxLuaJavaBridge.calls.subList(size - count, size)) {
            sb.append(call[0]).append('=').append(call[1]).append(';');
        }
        return sb.toString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs work that the click posted to the main looper, so the asserts see a dismissed or
        // new dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsAndStops() {
        ActivityController<jxgame> controller = start(true);
        jxgame activity = controller.get();
        Object view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view instanceof LuaGLSurfaceView);
        // Reads GLSurfaceView's private config chooser to assert an RGB565 surface with no alpha,
        // a 16-bit depth buffer and an 8-bit stencil buffer.
        Object chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
        int[] sizes = {5, 6, 5, 0, 16, 8};
        String[] names = {"mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize"};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(names[i], sizes[i], (int) ReflectionHelpers.getField(chooser, names[i]));
        }
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertSame(activity, ReflectionHelpers.getStaticField(xtools.class, "m_activity"));
        assertEquals("YOUR_PRODUCT_CODE", sdk.productCode);
        assertEquals("YOUR_KOCHAVA_APP_GUID", Tracker.configuration.appGuid);
        // With storage granted, startup sends exactly one initSDCard call, and its path ends in
        // "/".
        assertEquals("initSDCard=" + jxgame.getSDPath() + ";", lastCalls(1));
        // A result with a null Intent must not throw.
        activity.onActivityResult(1, 0, null);
        controller.pause().stop().destroy();
    }

    @Test
    public void storagePermissionIsAskedForUntilGranted() {
        jxgame activity = start(false).get();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        // Refusing does not close the question: a new dialog is shown in place of the first one.
        click(first, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        click(again, DialogInterface.BUTTON_POSITIVE);
        // Accepting opens the app's details page in Settings for this package.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.jx.game", settings.getDataString());
        // No Lua call is made while storage is still refused.
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // onPause followed by onResume checks the permission again, and now sends initSDCard.
        activity.onPause();
        activity.onResume();
        assertEquals("initSDCard=" + jxgame.getSDPath() + ";", lastCalls(1));
    }

    @Test
    public void permissionResultClosesTheDialogAndChecksAgainOnResume() {
        jxgame activity = start(false).get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result closes the dialog, but initSDCard waits for the next onResume.
        activity.onRequestPermissionsResult(10086, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
        activity.onResume();
        assertEquals("initSDCard=" + jxgame.getSDPath() + ";", lastCalls(1));
    }

    @Test
    public void sdkInitFailureShowsAToast() {
        sdk.initFails = true;
        start(true);
        assertEquals("Error:Init Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginAndSwitchSendTheUidToTheGame() {
        start(true);
        // login answers with the account in signedIn, and the game gets "uid||". With no account,
        // the value is just "||".
        sdk.signedIn = new QGUserData("u1", "Ann");
        jxgame.mClient.onSdkLogin();
        assertEquals("loginSuccess=u1||;", lastCalls(1));
        sdk.signedIn = null;
        jxgame.mClient.onSdkSwitch();
        assertEquals("loginSuccess=||;", lastCalls(1));
    }

    @Test
    public void logoutTellsTheGameAndForgetsTheUser() {
        start(true);
        sdk.signedIn = new QGUserData("u1", "Ann");
        jxgame.mClient.onSdkLogin();
        // Logging out sends loginOut with an empty value. It also clears the uid, so a later
        // customer-service request carries an empty uid.
        sdk.logout();
        assertEquals("loginSuccess=||;loginOut=;", lastCalls(2));
        jxgame.mClient.setUserInfo(ROLE + ",nType:'10',serverSel:'3'}");
        assertEquals("", service.shown.uid);
    }

    @Test
    public void roleReportsReachTheSdkAndThePlugin() {
        start(true);
        // With nType 0 and serverSel '0', the server id is sent as "1", the create flag is false
        // and the plugin is launched.
        jxgame.mClient.setUserInfo(ROLE + ",nType:'0',serverSel:'0'}");
        assertEquals("1", sdk.role.serverId);
        assertFalse(sdk.roleFlag);
        assertNotNull(service.launched);
        // With nType 1 and an empty serverSel, the server id is again "1" and the create flag is
        // true.
        jxgame.mClient.setUserInfo(ROLE + ",nType:'1',serverSel:''}");
        assertEquals("1", sdk.role.serverId);
        assertTrue(sdk.roleFlag);
        service.launched = null;
        // With nType 2, serverSel '3' is used as is, and the plugin is not launched again.
        jxgame.mClient.setUserInfo(ROLE + ",nType:'2',serverSel:'3'}");
        assertEquals("3", sdk.role.serverId);
        assertEquals("55", sdk.role.roleId);
        assertFalse(sdk.roleFlag);
        assertNull(service.launched);

        sdk.signedIn = new QGUserData("u1", "Ann");
        jxgame.mClient.onSdkLogin();
        // With nType 10, customer service is shown with the uid and user name from the last login.
        jxgame.mClient.setUserInfo(ROLE + ",nType:'10',serverSel:'3'}");
        assertEquals("u1", service.shown.uid);
        assertEquals("Ann", service.shown.username);
    }

    @Test
    public void roleReportsWithoutARoleOrAKeySendNothing() {
        start(true);
        // These three calls send a role id of '0', an empty userName with nType 10, and no nType
        // at all. None of them may reach the SDK or the plugin.
        jxgame.mClient.setUserInfo(ROLE.replace("'55'", "'0'") + ",nType:'0',serverSel:'3'}");
        jxgame.mClient.setUserInfo(ROLE.replace("'Hero'", "''") + ",nType:'10',serverSel:'3'}");
        jxgame.mClient.setUserInfo(ROLE + ",serverSel:'3'}");
        assertNull(sdk.role);
        assertNull(service.launched);
        assertNull(service.shown);
    }

    @Test
    public void payMakesAnOrderOnceIn3Seconds() {
        start(true);
        sdk.channelId = "12";
        jxgame.mClient.onSdkPay(PAY + ",serverName:'S3'}");
        // The extras are traced as userId 55, serverSel 3, accountId a1, order o9, nItemType 2,
        // goodmoney 6, a fixed part, then the channel id 12 set above.
        assertEquals("55_3_a1_o9_2_6_vie_12", sdk.order.extrasParams);
        assertEquals(1d, sdk.order.amount, 0);
        assertEquals("g1", sdk.order.goodsId);
        assertEquals("Hero", sdk.payRole.roleName);
        // paid is still false, so the pay call fails and the game gets payFail.
        assertEquals("payFail=;", lastCalls(1));

        sdk.order = null;
        sdk.paid = true;
        // This call comes straight after the first one, inside 3 seconds, so no order is made even
        // though paid is now true.
        jxgame.mClient.onSdkPay(PAY + ",serverName:'S3'}");
        assertNull(sdk.order);
        // Moving the last click back 3001 ms puts it past the 3-second window, so the next pay
        // goes through and succeeds.
        jxgame.mClient.lastClickTime -= 3001;
        jxgame.mClient.onSdkPay(PAY + ",serverName:'S3'}");
        assertNotNull(sdk.order);
        assertEquals("paySuccess=;", lastCalls(1));
    }

    @Test
    public void payWithAMissingKeyMakesNoOrder() {
        start(true);
        jxgame.mClient.onSdkPay(PAY + "}");
        assertNull(sdk.order);
    }

    @Test
    public void channelIdNamesTheAndroidChannel() {
        // The activity is only built here, not set up, and the channel id is still the empty
        // default. Once the id is "12", "-android" is appended.
        assertEquals("", Robolectric.buildActivity(jxgame.class).get().getChannelIdS());
        start(true);
        sdk.channelId = "12";
        assertEquals("12-android", jxgame.mClient.getChannelIdS());
    }

    @Test
    public void kochavaEventReachesTheTracker() {
        start(true);
        jxgame.mClient.sendKochavaEvent("level_up");
        assertEquals("level_up", Tracker.events.get(0).name);
    }

    @Test
    public void exitAsksAndOnlyYesEndsTheProcess() {
        start(true);
        jxgame.mClient.onExitGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to quit the game?", shadowOf(dialog).getMessage().toString());
        // The negative button closes the dialog without killing the process. Only the positive
        // button does.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        jxgame.mClient.onExitGame();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void installRefusesAMissingOrUnsignedArchive() throws Exception {
        jxgame activity = start(true).get();
        File archive = File.createTempFile("update", ".apk");
        archive.deleteOnExit();
        // A path that does not exist is refused. So is the empty temp file, which is not a signed
        // archive. Neither one starts an install activity.
        assertFalse(jxgame.installApp(archive.getPath() + ".missing"));
        assertFalse(jxgame.installApp(archive.getPath()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sdPathFollowsTheStorageState() {
        // When storage is mounted, the path is the external storage directory plus "/". Otherwise
        // it is the fixed "/mnt/sdcard/".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory() + "/", jxgame.getSDPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("/mnt/sdcard/", jxgame.getSDPath());
    }
}
