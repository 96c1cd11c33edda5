/*
 * One way entry read by Gson: its name, and the integer code that ticking it on the sign screen
 * collects.
 */
package com.galvotor.taxiquickdriveronline.Order.SetSign.Ways;

import com.google.gson.annotations.SerializedName;

public class DataModelWays {
    @SerializedName("name")
    String name;
    @SerializedName("code")
    int code;

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }
}
