package com.xtools;

import com.jx.game.jxgame;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * The game's Java bridge: hands calls to the Lua game's global functions on the GL thread of the
 * activity given to initJni.
 */
public class xtools {
    private static Cocos2dxActivity m_activity = null;

    /**
     * Must run before onCallFunctionToDo, whose m_activity would otherwise be null and throw.
     */
    public static void initJni(Cocos2dxActivity activity) {
        m_activity = activity;
    }

    public static void onCallFunctionToDo(final String sName, final String sValue) {
        // The Lua call is posted to the GL thread, never made on the caller's thread.
        m_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(sName, sValue);
            }
        });
    }

    /** Hands the game the SD-card path, which always ends in "/". */
    public static void initSDCard() {
        onCallFunctionToDo("initSDCard", jxgame.getSDPath());
    }
}
