// Stand-in for Adjust's ADJPConfig: the settings passed to AdjustPurchase.init.
package com.adjust.sdk.purchase;

public class ADJPConfig {

    private final String appToken;
    private final String environment;

    public ADJPConfig(String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }
}
