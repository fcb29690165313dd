/* Stand-in for the Lua game behind the Cocos2d-x bridge: it keeps each call, name and value. */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    public static final List<String[]> calls = new ArrayList<String[]>();

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        calls.add(new String[]{luaFunctionName, value});
    }
}
