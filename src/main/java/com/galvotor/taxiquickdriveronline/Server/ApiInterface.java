/*
 * Declares the Retrofit endpoints of the driver backend, with paths relative to the base URL of
 * the Retrofit instance that creates it. Most POST calls send form-encoded fields and pass the
 * session token as a "token" field. Most GET calls send it as an "x-access-token" header.
 * Responses are typed models, raw Strings or an unparsed ResponseBody, and callers must parse the
 * last two themselves.
 */
package com.galvotor.taxiquickdriveronline.Server;

import com.galvotor.taxiquickdriveronline.Order.ListService.DataModel.DataModelListService;
import com.galvotor.taxiquickdriveronline.Order.ServiceData;
import com.galvotor.taxiquickdriveronline.Order.SetSign.Ways.DataModelWays;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * Sends the activation code together with the mobile number it belongs to.
     */
    @FormUrlEncoded
    @POST("driver/activeCode")
    Call<ServerData.activeCode> activeCode(@Field("active_code") String code, @Field("mobile") String mobile);

    /**
     * Sends the app's version code and app name for an update check.
     */
    @FormUrlEncoded
    @POST("driver/checkVersion")
    Call<ServerData.Update> checkVersion(@Field("version_code") String version, @Field("name_app") String app);

    @FormUrlEncoded
    @POST("driver/hasService")
    Call<ServerData.HasService> hasService(@Field("token") String token);

    /**
     * accept_service is an int flag sent with the service id, so the server learns whether the
     * driver accepts this service.
     */
    @FormUrlEncoded
    @POST("driver/get_request_service")
    Call<String> get_request_service(@Field("token") String token,
                                     @Field("accept_service") int accept_service,
                                     @Field("id_service") String id_service);

    /**
     * Same fields as get_request_service, but for a service offered publicly.
     */
    @FormUrlEncoded
    @POST("driver/get_request_public_service")
    Call<String> get_request_public_service(@Field("token") String token,
                                            @Field("accept_service") int accept_service,
                                            @Field("id_service") String id_service);

    /**
     * Returns a raw body, which ApiMain.SetStatusState parses as JSON with a "status" field.
     */
    @FormUrlEncoded
    @POST("driver/set_status_state")
    Call<ResponseBody> status_state(@Field("token") String token, @Field("status") String status);



    /**
     * Sends the mobile number and password as plain form fields, and the reply maps to
     * ServerData.login.
     */
    @FormUrlEncoded
    @POST("driver/login")
    Call<ServerData.login> login(@Field("mobile") String mobile, @Field("password") String password);

    @FormUrlEncoded
    @POST("driver/update_driver")
    Call<String> update_driver(@Field("token") String token,
                               @Field("new_password") String new_password);


    /**
     * driving_status is sent as an int next to the service id.
     */
    @FormUrlEncoded
    @POST("driver/set_service_status")
    Call<String> set_service_status(@Field("token") String token, @Field("service_id") String service_id, @Field("driving_status") int driving_status);

    /**
     * Sends the driver's current latitude and longitude as doubles with the service id and the
     * hasAgency text.
     */
    @FormUrlEncoded
    @POST("driver/set_driving_status")
    Call<String> set_driving_status(@Field("service_id") String service_id, @Field("hasAgency") String hasAgency, @Field("lat") double lat, @Field("lng") double lng, @Field("token") String token);

    @FormUrlEncoded
    @POST("driver/set_charge")
    Call<String> set_charge(@Field("token") String token, @Field("price") String price, @Field("bank_code") String bank_code);

    /**
     * Multipart upload: the signature file is one part, and the token and a data payload are
     * separate request-body parts.
     */
    @Multipart
    @POST("driver/set_sign")
    Call<String> uploadSignature(@Part MultipartBody.Part file, @Part("token") RequestBody token, @Part("data") RequestBody data);

    /**
     * This path uses the "api/" prefix rather than "driver/", so it resolves to a different route
     * under the same base URL.
     */
    @FormUrlEncoded
    @POST("api/set_finish_time_approval")
    Call<ResponseBody> set_finish_time_approval(@Field("token") String token, @Field("id_service") String id_service, @Field("approval") String approval);

    @FormUrlEncoded
    @POST("driver/getCodeCity")
    Call<String> getCodeCity(@Field("token") String token);

    /**
     * The optional filter query narrows the list of ways. The JSON array maps to DataModelWays
     * items, the rows shown by WayAdapter.
     */
    @GET("driver/listWay")
    Call<List<DataModelWays>> listWay(@Header("x-access-token") String token, @Query("filter") String filter);

    @GET("driver/get_details_service")
    Call<ServiceData.Data> get_details_service(@Header("x-access-token") String token, @Query("id_service") String service_id);

    @GET("driver/get_list_service")
    Call<List<DataModelListService>> get_list_service(@Header("x-access-token") String token);

    @GET("driver/get_list_public_service")
    Call<List<DataModelListService>> get_list_public_service(@Header("x-access-token") String token);

    @FormUrlEncoded
    @POST("driver/send_message")
    Call<String> send_message(@Field("token") String token, @Field("message") String message);

    @GET("driver/get_list_message")
    Call<ResponseBody> get_list_message(@Header("x-access-token") String token);

    /**
     * Sends the token as a header while the message id goes in the form body.
     */
    @FormUrlEncoded
    @POST("driver/delete_message")
    Call<String> delete_message(@Header("x-access-token") String token, @Field("id_message") String id_message);

    @FormUrlEncoded
    @POST("driver/checkToken")
    Call<String> checkToken(@Field("token") String token);

    @FormUrlEncoded
    @POST("driver/cancel_service")
    Call<String> cancel_service(@Field("token") String token,
                                       @Field("id_service") String id_service);

    // دریافت اطلاعات کاربر جاری (دارای online)
    @GET("driver/me")
    Call<ResponseBody> getMe(@Header("x-access-token") String token);

    // ست کردن لوکیشن راننده
    @FormUrlEncoded
    @POST("driver/set_driver_location")
    Call<ResponseBody> set_location(@Field("token") String token,
                                    @Field("lat") double lat,
                                    @Field("lng") double lng,
                                    @Field("speed") int speed,
                                    @Field("charge_power") int chargePower);

    /**
     * status is an int chosen by the caller, and ApiMain always sends a fixed value.
     */
    @FormUrlEncoded
    @POST("driver/request_money")
    Call<String> request_money(@Field("token") String token, @Field("notes") String note, @Field("status") int status);

    /**
     * from, to and settlement_status are sent as query strings exactly as the caller formats them.
     */
    @GET("driver/report")
    Call<ResponseBody> getReport(@Header("x-access-token") String token,
                @Query("from") String from,
                @Query("to") String to,
                @Query("settlement_status") String settlement_status);

    @GET("driver/get_inventory")
    Call<String> get_inventory(@Header("x-access-token") String token);

}
