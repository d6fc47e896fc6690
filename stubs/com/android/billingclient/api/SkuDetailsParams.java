// Stand-in for Play Billing 1.x SkuDetailsParams: the product ids a details query asks for.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    /**
     * Only the list can be read back; the library also offers getSkuType.
     */
    private List<String> skusList;
    private String skuType;

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static class Builder {

        private final SkuDetailsParams params = new SkuDetailsParams();

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
