/*
 * Sends two authenticated requests for the signed-in driver: a password change and a balance
 * lookup. Each method builds its service from NetworkClient's Retrofit instance, reads the stored
 * "token" through InfoAction, queues the call and reports back through a one-method callback
 * interface. A successful response hands the raw body string to the callback. An HTTP error status
 * or a transport failure hands it the literal "error", so callers test for that text.
 */
package com.galvotor.taxiquickdriveronline.main.Panel;

import android.content.Context;

import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.Server.ApiInterface;
import com.galvotor.taxiquickdriveronline.Server.NetworkClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ApiPanel {
    Context context;
    /**
     * Source of the stored "token" value that is attached to every request sent from here.
     */
    InfoAction infoAction;

    public ApiPanel(Context context) {
        this.context = context;
        infoAction = new InfoAction(context);
    }

    public interface UpdateCallBack {
        void CallBack(String type);
    }

    /**
     * Calls update_driver with the token and the new password; the callback later receives the
     * server's body text or "error".
     */
    public void UpdateUser(String password , UpdateCallBack updateCallBack) {
        Retrofit retrofit = NetworkClient.getRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<String> call = apiInterface.update_driver(infoAction.GetInfo("token") , password);
        Callback<String> callback = new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    updateCallBack.CallBack(response.body());
                } else {
                    updateCallBack.CallBack("error");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                updateCallBack.CallBack("error");
            }
        };
        // enqueue returns at once, so the result reaches the caller only through the callback and
        // never as a return value.
        call.enqueue(callback);
    }

    public interface PriceInventory {
        void Price(String price);
    }

    public void GetInventory(PriceInventory priceInventory) {
        Retrofit retrofit = NetworkClient.getRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<String> call = apiInterface.get_inventory(infoAction.GetInfo("token"));

        Callback<String> callback = new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    priceInventory.Price(response.body());
                } else {
                    priceInventory.Price("error");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                priceInventory.Price("error");
            }
        };

        call.enqueue(callback);
    }

}
