/*
 * Stores one static strategy value that the host sets through setStrategys.
 */
package com.renvanex.ymnsdk;

/**
 * The loading strategy the host chose. Plug-ins marked {@code YPlugin.Policy.FORCE} are loaded
 * whatever it is.
 */
public class YmnStrategy {
    private static int strategys;

    public static void setStrategys(int strategys) {
        YmnStrategy.strategys = strategys;
    }
}
