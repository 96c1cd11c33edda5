/*
 * Holds the get_details_service reply as Gson maps it. Data carries the service fields, with
 * origin and destination as nested objects, and user_info reuses DataModelListService.UserInfo.
 * Each class only exposes, through getters, what Gson filled in.
 */
package com.galvotor.taxiquickdriveronline.Order;

import com.galvotor.taxiquickdriveronline.Order.ListService.DataModel.DataModelListService;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of get_details_service, keyed like DataModelListService, whose UserInfo it shares.
 */
public class ServiceData {

    public static class Data {
        @SerializedName("id_service")
        String id_service;
        @SerializedName("date_service")
        String date_service;
        @SerializedName("mahmole")
        String mahmole;
        @SerializedName("total_price")
        String total_price;
        @SerializedName("client")
        String client;
        @SerializedName("notes")
        String notes;
        @SerializedName("tel_office")
        String tel_office;
        /**
         * A primitive int, so a missing driving_status arrives as 0 rather than null; the same
         * holds for the coordinates below.
         */
        @SerializedName("driving_status")
        int driving_status;
        /**
         * Parsed with the list model's UserInfo class, so a change to that class also changes how
         * this reply is parsed.
         */
        @SerializedName("user_info")
        DataModelListService.UserInfo user_info;
        /**
         * Either object is null when its key is missing or null in the reply, so it must be
         * checked before an address is read.
         */
        @SerializedName("origin")
        Origin origin;
        @SerializedName("destination")
        Destination destination;

        public String getId_service() {
            return id_service;
        }

        public String getDate_service() {
            return date_service;
        }

        public String getMahmole() {
            return mahmole;
        }

        public String getTotal_price() {
            return total_price;
        }

        public String getClient() {
            return client;
        }

        public String getNotes() {
            return notes;
        }

        public String getTel_office() {
            return tel_office;
        }

        public int getDriving_status() {
            return driving_status;
        }

        public DataModelListService.UserInfo getUserInfo() {
            return user_info;
        }

        public Origin getOrigin() {
            return origin;
        }

        public Destination getDestination() {
            return destination;
        }
    }

    public static class Origin {
        /**
         * Keys carry the _origin suffix, so address_origin, lat_origin and lng_origin must match
         * the reply exactly; a differently named key leaves the field null or 0.
         */
        @SerializedName("address_origin")
        String address_origin;
        @SerializedName("lat_origin")
        double lat_origin;
        @SerializedName("lng_origin")
        double lng_origin;

        public String getAddress_origin() {
            return address_origin;
        }

        public double getLat_origin() {
            return lat_origin;
        }

        public double getLng_origin() {
            return lng_origin;
        }
    }

    public static class Destination {
        /**
         * Same layout as Origin with the _destination suffix; missing coordinates read as 0.0.
         */
        @SerializedName("address_destination")
        String address_destination;
        @SerializedName("lat_destination")
        double lat_destination;
        @SerializedName("lng_destination")
        double lng_destination;

        public String getAddress_destination() {
            return address_destination;
        }

        public double getLat_destination() {
            return lat_destination;
        }

        public double getLng_destination() {
            return lng_destination;
        }
    }
}
