/*
 * Stand-in for the Cocos2d-x Lua bridge, in place of the Lua VM: each call of a Lua function is
 * kept as (handle, value) in CALLS and logged; released handles are kept in RELEASED.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxLuaJavaBridge {

    /** One Lua call: the function's handle and the string it was given. */
    public static final class Call {
        public final int handle;
        public final String value;

        Call(int handle, String value) {
            this.handle = handle;
            this.value = value;
        }

        @Override
        public String toString() {
            return handle + ":" + value;
        }
    }

    public static final List<Call> CALLS = new CopyOnWriteArrayList<>();
    public static final List<Integer> RELEASED = new CopyOnWriteArrayList<>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.d("Cocos2dxLuaJavaBridge", "call lua function " + luaFunctionId + " with " + value);
        CALLS.add(new Call(luaFunctionId, value));
        // Always 0 here, whereas Cocos2d-x returns the Lua function's result.
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.d("Cocos2dxLuaJavaBridge", "release lua function " + luaFunctionId);
        RELEASED.add(luaFunctionId);
        return 0;
    }
}
