/*
 * Wraps the driver's message endpoints: fetching the message list, deleting one message by id, and
 * sending a new message. The constructor reads the stored token and builds the Retrofit service
 * once, and every later call reuses both. The list call parses the raw body itself and reports
 * through ResponseList. Delete and send hand their calls to ApiService.Send and pass its string
 * result on to their callback.
 */
package com.galvotor.taxiquickdriveronline.main.NotificationList;

import android.content.Context;

import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.Order.ApiService;
import com.galvotor.taxiquickdriveronline.Server.ApiInterface;
import com.galvotor.taxiquickdriveronline.Server.NetworkClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The driver's messages: the list (a JSON array), delete and send. Delete and send answer the
 * server's body, or "error".
 */
public class ApiNotificationList {

    String token;
    ApiInterface apiInterface;

    public ApiNotificationList(Context context) {
        // Read only at construction, so a token saved after this object is made is not picked up;
        // create a new instance after login.
        token = new InfoAction(context).GetInfo("token");
        apiInterface = NetworkClient.getRetrofit().create(ApiInterface.class);
    }

    public interface ResponseList {
        void List(List<DataModelNotificationList> dataModelNotificationLists);

        void error();
    }

    public interface Deleted {
        void backData(String Result);
    }

    public interface BackSendMessage {
        void backData(String Result);
    }

    public void GetListNotification(ResponseList responseList) {
        apiInterface.get_list_message(token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                List<DataModelNotificationList> list = null;
                try {
                    // A non-2xx answer has a null body, so the NullPointerException lands in the
                    // catch, and an empty body makes Gson return null; both cases end at error(),
                    // while "[]" passes an empty list to List.
                    list = new Gson().fromJson(response.body().string(), new TypeToken<List<DataModelNotificationList>>() {}.getType());
                } catch (Exception ignored) {
                }
                if (list == null) {
                    responseList.error();
                } else {
                    responseList.List(list);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                responseList.error();
            }
        });
    }

    public void DeleteNotification(String id, Deleted deleted) {
        ApiService.Send(apiInterface.delete_message(token, id), deleted::backData);
    }

    public void SendMessage(String message, BackSendMessage backSendMessage) {
        ApiService.Send(apiInterface.send_message(token, message), backSendMessage::backData);
    }
}
