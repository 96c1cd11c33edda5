/*
 * Groups the Gson models for server answers that arrive as JSON objects. Each model is a nested
 * static class whose fields take their JSON keys from @SerializedName and are read through
 * getters. Gson fills the fields by reflection, so a key missing from the answer leaves a String
 * field null and an int field 0. The login model carries the session token and profile that a
 * successful login keeps; Update and HasService each carry a single text or status string.
 */
package com.galvotor.taxiquickdriveronline.Server;

import com.google.gson.annotations.SerializedName;

/**
 * Gson models of the server's answers that are read as objects.
 */
public class ServerData {

    /**
     * checkVersion: "no_update", or the link of the new version.
     */
    public static class Update {
        @SerializedName("text")
        String text;

        public String getText() {
            return text;
        }
    }

    /**
     * Wraps a single status string; nothing here checks its value, so callers compare it
     * themselves.
     */
    public static class HasService {
        @SerializedName("status")
        String status;

        public String getStatus() {
            return status;
        }
    }

    /**
     * login: the server's status and, on success, the profile that InfoAction.SetInfo stores.
     */
    public static class login {
        @SerializedName("status")
        String status;
        @SerializedName("token")
        String token;
        @SerializedName("name")
        String name;
        /**
         * Read as a JSON number, such as the 5000 sent by the login test; if the key is missing it
         * stays 0.
         */
        @SerializedName("inventory")
        int inventory;
        @SerializedName("car_name")
        String car_name;
        @SerializedName("name_office")
        String name_office;
        @SerializedName("type")
        String type;
        @SerializedName("code_driver")
        String code_driver;

        public String getStatus() {
            return status;
        }

        public String getToken() {
            return token;
        }

        public String getName() {
            return name;
        }

        public int getInventory() {
            return inventory;
        }

        public String getCar_name() {
            return car_name;
        }

        public String getName_office() {
            return name_office;
        }

        public String getType() {
            return type;
        }

        public String getCode_driver() {
            return code_driver;
        }
    }

    public static class activeCode {
    }
}
