/*
 * Gson model whose getUk reads the nested data.uk; a body without data makes getUk throw
 * NullPointerException.
 */
package com.zalmerio.zero2hero.network.model;

import com.google.gson.annotations.SerializedName;

public class CharUpdate {
    private Data data;

    public String getUk() {
        return data.uk;
    }

    class Data {
        private String di;
        private String uk;

        @SerializedName("country_code")
        private String countryCode;
    }
}
