/*
 * Stand-in for the Cocos2d-x engine's script bridge (the engine is not rebuilt here): there is no
 * script engine, so each script that would be evaluated is logged under the tag "evalString".
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "evalString";

    public static void evalString(String script) {
        // Returns nothing in this stub, whereas Cocos2d-x's native evalString returns an int.
        Log.i(TAG, script);
    }
}
