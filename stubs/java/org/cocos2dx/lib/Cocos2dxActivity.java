/*
 * Stand-in for the Cocos2d-x engine's activity, not the engine: it loads the native libraries,
 * keeps the activity as the static context and shows the GL view; there is no GL thread here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();
        sContext = this;
        setContentView(onCreateView());
    }

    protected abstract void onLoadNativeLibraries();

    public abstract Cocos2dxGLSurfaceView onCreateView();

    public void runOnGLThread(Runnable runnable) {
        // Runs inline, unlike Cocos2d-x's GL-thread queue.
        runnable.run();
    }
}
