/*
 * Stand-in for the Cocos2d-x engine's helper (the engine is not rebuilt here): there is no GL
 * thread, so a task for it runs at once on the caller's thread.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static void runOnGLThread(Runnable runnable) {
        // Cocos2d-x instead queues the task to run later on its GL thread.
        runnable.run();
    }
}
