/*
 * Wraps several driver API calls: charge, status change, online lookup and money request. Each
 * call reads the token cached at construction and runs asynchronously through Retrofit. Every
 * outcome goes back as a single String to a one-method callback: the raw body on success, or
 * "error" (sometimes "error:" plus a message) on failure.
 */
package com.galvotor.taxiquickdriveronline.main;

import android.content.Context;

import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.Server.ApiInterface;
import com.galvotor.taxiquickdriveronline.Server.NetworkClient;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ApiMain {

   Context context;
    InfoAction infoAction;
    String token;

    public ApiMain(Context context) {
        this.context = context;
        infoAction = new InfoAction(context);
        // The token is read once here, so a token saved later is only used by a new ApiMain.
        token = infoAction.GetInfo("token");
    }
    public interface RequestMoneyCallback {
        void callback(String state);
    }
    public interface ResponseCost {
        void CallBack(String state);
    }

    public void SetCharge(String price, String bank_code, ResponseCost responseCost) {
        Retrofit retrofit = NetworkClient.getRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<String> call = apiInterface.set_charge(token, price, bank_code);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The server's body text is passed through unparsed, and callers inspect it
                    // themselves.
                    responseCost.CallBack(response.body());
                } else responseCost.CallBack("error");
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                responseCost.CallBack("error");
            }
        });
    }

    // کال‌بک برای وضعیت
    public interface StateCallback { void callback(String state); }

    // درخواست تغییر وضعیت از سرور
    public void SetStatusState(String status, StateCallback callback) {
        Retrofit retrofit = NetworkClient.getRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = apiInterface.status_state(token, status);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // A ResponseBody can be read only once, so the text is kept here for both
                        // parsing and the callback.
                        String body = response.body().string();
                        // اگر سرور status را همراه با success بدهد، در میان متد پردازش می‌کنیم
                        JSONObject js = new JSONObject(body);
                        String resStatus = js.optString("status", "");
                        // Accepts "success" or "ok" in any case. Otherwise it returns "error:"
                        // plus the message, falling back to the status text:
                        // {"status":"fail","message":"x"} gives "error:x" and {"status":"fail"}
                        // gives "error:fail". A body that is not JSON throws and ends as "error".
                        if ("success".equalsIgnoreCase(resStatus) || "ok".equalsIgnoreCase(resStatus)) {
                            callback.callback(body);
                        } else {
                            // اگر پاسخ ناموفق بود، پیام خطای سرور را برمی‌گردانیم
                            callback.callback("error:" + js.optString("message", resStatus));
                        }
                    } catch (Exception e) { callback.callback("error"); }
                } else callback.callback("error");
            }
            @Override public void onFailure(Call<ResponseBody> call, Throwable t) { callback.callback("error"); }
        });
    }

    // دریافت online از endpoint /driver/me با پشتیبانی از driver.online یا بولی
    public void GetOnlineStatus(StateCallback callback) {
        Retrofit retrofit = NetworkClient.getRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = apiInterface.getMe(token);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String body = response.body().string();
                        JSONObject js = new JSONObject(body);
                        JSONObject driver = js.optJSONObject("driver");
                        // Without a "driver" object the result is "error", not "off".
                        if (driver == null) { callback.callback("error"); return; }
                        boolean online = false;
                        Object onlineVal = driver.opt("online");
                        // A JSON boolean is used directly. Other values are compared as text, so
                        // the number 1 becomes "1" and counts as online, while 1.0 becomes "1.0"
                        // and does not.
                        if (onlineVal instanceof Boolean) {
                            online = (Boolean) onlineVal;
                        } else if (onlineVal != null) {
                            String sv = String.valueOf(onlineVal);
                            online = "true".equalsIgnoreCase(sv) || "on".equalsIgnoreCase(sv) || "1".equals(sv);
                        }
                        // Only when the online field gives false or is missing does status_driver
                        // get checked, and "on" or "1" there also counts as online.
                        if (!online) {
                            String sd = driver.optString("status_driver", "");
                            online = "on".equalsIgnoreCase(sd) || "1".equals(sd);
                        }
                        callback.callback(online ? "on" : "off");
                    } catch (Exception e) { callback.callback("error"); }
                } else callback.callback("error");
            }
            @Override public void onFailure(Call<ResponseBody> call, Throwable t) { callback.callback("error"); }
        });
    }

    public void requestMoneyApi(String note, RequestMoneyCallback callback) {
        Retrofit retrofit = NetworkClient.getRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        // The status field always carries the same constant; only the note varies.
        Call<String> call = apiInterface.request_money(token, note,468);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.callback(response.body());
                } else callback.callback("error");
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) { callback.callback("error"); }
        });
    }


}
