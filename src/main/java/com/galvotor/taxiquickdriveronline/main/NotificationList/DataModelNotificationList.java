/*
 * One message of the driver's message list as Gson reads it; the id comes from the JSON key "_id"
 * and is the value DeleteNotification takes, and the date and time stay separate strings.
 */
package com.galvotor.taxiquickdriveronline.main.NotificationList;

import com.google.gson.annotations.SerializedName;

public class DataModelNotificationList {
    @SerializedName("_id")
    String id;
    @SerializedName("message")
    String message;
    @SerializedName("date_message")
    String date_message;
    @SerializedName("time_message")
    String time_message;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getDate_message() {
        return date_message;
    }

    public String getTime_message() {
        return time_message;
    }
}
