package com.jx.game;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/** The game's GL view, made in jxgame.onCreateView. */
public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {
    /**
     * Only passes the context on; adds no behaviour of its own.
     */
    public LuaGLSurfaceView(Context context) {
        super(context);
    }
}
