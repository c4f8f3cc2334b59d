/*
 * Payment plug-ins extend this; YmnSdk.pay checks each plug-in's type and hands the order to the
 * first one it finds.
 */
package com.renvanex.ymnsdk.feature.plugin;

import com.renvanex.ymnsdk.feature.YmnPluginWrapper;

import java.util.Map;

/**
 * A plug-in that takes payments; YmnSdk.pay hands each order on to it.
 */
public abstract class YmnPaymentInterface extends YmnPluginWrapper {
    public abstract void pay(Map<String, String> orderInfo);
}
