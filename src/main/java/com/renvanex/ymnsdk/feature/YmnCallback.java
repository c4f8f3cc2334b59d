/*
 * Implemented by listeners added with YmnSdk.registCallback; YmnSdk.sendResult calls each one with
 * every result.
 */
package com.renvanex.ymnsdk.feature;

/**
 * Receives every plug-in result: a result code and its message.
 */
public interface YmnCallback {
    void onCallBack(int code, String msg);
}
