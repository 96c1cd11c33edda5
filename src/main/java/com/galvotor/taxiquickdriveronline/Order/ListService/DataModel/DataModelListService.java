/*
 * Holds one service order as Gson reads it from the server's JSON. Each field is bound to its JSON
 * key through @SerializedName and has a plain getter and setter. The nested Origin, Destination,
 * UserInfo and PassengerService classes map the sub-objects of the same record. Both list
 * fragments receive lists of these objects from ApiService and hand them to their adapters.
 * Nothing here checks, converts or computes a value, so a getter returns what the JSON held, or
 * the Java default when the key is absent.
 */
package com.galvotor.taxiquickdriveronline.Order.ListService.DataModel;

import com.google.gson.annotations.SerializedName;

public class DataModelListService {

    @SerializedName("_id")
    String id;
    @SerializedName("accept_service")
    String accept_service;
    @SerializedName("mahmole")
    String mahmole;
    @SerializedName("status")
    String status;
    /**
     * total_price is a String while payment_amount, paid_amount and final_service_price are
     * doubles, so arithmetic on it needs a parse by the caller. A missing key leaves it null.
     */
    @SerializedName("total_price")
    String total_price;
    @SerializedName("id_service")
    String id_service;
    @SerializedName("id_service_app")
    String id_service_app;
    @SerializedName("date_service")
    String date_service;
    @SerializedName("digitalsign")
    String digitalsign;

    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    /**
     * A primitive field stays at 0 or 0.0 when its key is absent or JSON null, because Gson does
     * not assign null to primitives. A zero from this getter therefore cannot be told apart from a
     * missing value.
     */
    public double getPayment_amount() {
        return payment_amount;
    }

    public void setPayment_amount(double payment_amount) {
        this.payment_amount = payment_amount;
    }

    public double getPaid_amount() {
        return paid_amount;
    }

    public void setPaid_amount(double paid_amount) {
        this.paid_amount = paid_amount;
    }

    public String getPayment_ref_id() {
        return payment_ref_id;
    }

    public void setPayment_ref_id(String payment_ref_id) {
        this.payment_ref_id = payment_ref_id;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getService_end_time() {
        return service_end_time;
    }

    public void setService_end_time(String service_end_time) {
        this.service_end_time = service_end_time;
    }

    public long getService_end_time_millis() {
        return service_end_time_millis;
    }

    public void setService_end_time_millis(long service_end_time_millis) {
        this.service_end_time_millis = service_end_time_millis;
    }

    public int getFinal_service_minutes() {
        return final_service_minutes;
    }

    public void setFinal_service_minutes(int final_service_minutes) {
        this.final_service_minutes = final_service_minutes;
    }

    public double getFinal_service_price() {
        return final_service_price;
    }

    public void setFinal_service_price(double final_service_price) {
        this.final_service_price = final_service_price;
    }

    public String getFinish_time_status() {
        return finish_time_status;
    }

    public void setFinish_time_status(String finish_time_status) {
        this.finish_time_status = finish_time_status;
    }

    public int getFinish_time_request_version() {
        return finish_time_request_version;
    }

    public void setFinish_time_request_version(int finish_time_request_version) {
        this.finish_time_request_version = finish_time_request_version;
    }

    public PassengerService getPassenger_service() {
        return passenger_service;
    }

    public void setPassenger_service(PassengerService passenger_service) {
        this.passenger_service = passenger_service;
    }

    @SerializedName("payment_status")
    private String payment_status;
    @SerializedName("payment_amount")
    private double payment_amount;
    @SerializedName("paid_amount")
    private double paid_amount;
    @SerializedName("payment_ref_id")
    private String payment_ref_id;
    @SerializedName("payment_id")
    private String payment_id;
    @SerializedName("payment_method")
    private String payment_method;
    @SerializedName("service_end_time")
    private String service_end_time;

    /**
     * service_end_time and service_end_time_millis come from two independent keys. Nothing here
     * keeps them in step, so either one may be present without the other.
     */
    @SerializedName("service_end_time_millis")
    private long service_end_time_millis;

    /**
     * Declared int, so a fractional number such as 12.5 under this key makes the Gson parse fail
     * instead of rounding. The same holds for finish_time_request_version.
     */
    @SerializedName("final_service_minutes")
    private int final_service_minutes;

    @SerializedName("final_service_price")
    private double final_service_price;

    @SerializedName("finish_time_status")
    private String finish_time_status;

    @SerializedName("finish_time_request_version")
    private int finish_time_request_version;

    /**
     * Null when the JSON has no passenger_service object, so
     * getPassenger_service().getType_service() needs a null check on the first call.
     */
    @SerializedName("passenger_service")
    private PassengerService passenger_service;
    /**
     * Static, so Gson can create it without an enclosing DataModelListService instance. Origin,
     * Destination and UserInfo are static for the same reason.
     */
    public static class PassengerService {
        @SerializedName("type_service")
        private String type_service;

        public String getType_service() {
            return type_service;
        }

        public void setType_service(String type_service) {
            this.type_service = type_service;
        }
    }

    public String getId_service_app() {
        return id_service_app;
    }

    public void setId_service_app(String id_service_app) {
        this.id_service_app = id_service_app;
    }

    public String getDigitalsign() {
        return digitalsign;
    }

    public void setDigitalsign(String digitalsign) {
        this.digitalsign = digitalsign;
    }

    /**
     * driving_status is an int while status is a String. An absent driving_status key reads as 0.
     */
    @SerializedName("driving_status")
    int driving_status;
    @SerializedName("client")
    String client;
    @SerializedName("user_info")
    UserInfo user_info;
    /**
     * origin and destination are separate sub-objects with their own key names, so each nested
     * class reads only its own JSON object.
     */
    @SerializedName("origin")
    Origin origin;
    @SerializedName("destination")
    Destination destination;
    @SerializedName("notes")
    String notes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccept_service() {
        return accept_service;
    }

    public void setAccept_service(String accept_service) {
        this.accept_service = accept_service;
    }

    public String getId_service() {
        return id_service;
    }

    public void setId_service(String id_service) {
        this.id_service = id_service;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    public Origin getOrigin() {
        return origin;
    }

    public void setOrigin(Origin origin) {
        this.origin = origin;
    }

    public Destination getDestination() {
        return destination;
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getDriving_status() {
        return driving_status;
    }

    public void setDriving_status(int driving_status) {
        this.driving_status = driving_status;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getDate_service() {
        return date_service;
    }

    public void setDate_service(String date_service) {
        this.date_service = date_service;
    }

    public String getMahmole() {
        return mahmole;
    }

    public void setMahmole(String mahmole) {
        this.mahmole = mahmole;
    }

    /**
     * lat and lng default to 0.0 when lat_origin or lng_origin is missing. Because 0.0, 0.0 is a
     * real map point, a zero pair does not by itself show that the keys were absent.
     */
    public static class Origin{
        @SerializedName("address_origin")
        String address;
        @SerializedName("lat_origin")
        double lat;
        @SerializedName("lng_origin")
        double lng;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }

    /**
     * Same shape as Origin, but bound to the *_destination keys. Parsing a destination object as
     * an Origin would match none of its keys and leave every field at its default.
     */
    public static class Destination{
        @SerializedName("address_destination")
        String address;
        @SerializedName("lat_destination")
        double lat;
        @SerializedName("lng_destination")
        double lng;

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public double getLat() {
                return lat;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public double getLng() {
                return lng;
            }

            public void setLng(double lng) {
                this.lng = lng;
            }
    }

    /**
     * Every field is a String and stays null when its key is missing. Callers that show the name
     * or mobile number need to handle null.
     */
    public static class UserInfo{
        @SerializedName("name_user")
        String name_user;
        @SerializedName("mobile_user")
        String mobile_user;
        @SerializedName("code_user")
        String code_user;

        public String getCode_user() {
            return code_user;
        }

        public void setCode_user(String code_user) {
            this.code_user = code_user;
        }

        public String getName_user() {
            return name_user;
        }

        public void setName_user(String name_user) {
            this.name_user = name_user;
        }

        public String getMobile_user() {
            return mobile_user;
        }

        public void setMobile_user(String mobile_user) {
            this.mobile_user = mobile_user;
        }
    }
}
