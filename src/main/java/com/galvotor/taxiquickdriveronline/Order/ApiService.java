/*
 * Wraps the service-related server calls behind callbacks. The constructor reads the stored token
 * once and creates the ApiInterface, and each method enqueues one call with that token and, where
 * needed, id_service. Send and Fetch carry every call except SetFinishTimeApproval: they hand on a
 * successful non-null body and turn an HTTP error or network failure into the string "error" for
 * the caller's error callback. CancelService adds navigation back to MainActivity, while
 * SetFinishTimeApproval parses a JSON reply itself.
 */
package com.galvotor.taxiquickdriveronline.Order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.Order.ListService.DataModel.DataModelListService;
import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.Server.ApiInterface;
import com.galvotor.taxiquickdriveronline.Server.NetworkClient;
import com.galvotor.taxiquickdriveronline.main.MainActivity;

import org.json.JSONObject;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Server calls about one service (id_service) or the driver's lists, sent with the stored token.
 * A failed call answers "error", as ApiMain and ApiPanel do.
 */
public class ApiService {

    Context context;
    String id_service;
    String token;
    ApiInterface apiInterface;

    public ApiService(Context context, String id_service) {
        this.context = context;
        this.id_service = id_service;
        // The token is read when the object is built, so an instance made before login keeps
        // whatever GetInfo returned at that time.
        token = new InfoAction(context).GetInfo("token");
        apiInterface = NetworkClient.getRetrofit().create(ApiInterface.class);
    }

    public interface RequestService {
        void BackResponse(String type);
    }

    public interface ServiceStatusBack {
        void response(String data);
    }

    public interface ErrorCancel {
        void error();
    }

    public interface ResponseDetail {
        void Data(ServiceData.Data service);

        void Error(String type);
    }

    public interface ListServices {
        void Data(List<DataModelListService> dataModelListServices);

        void Error(String type);
    }

    public interface ListPublicServices {
        void Data(List<DataModelListService> dataModelListServices);

        void Error(String type);
    }

    public interface FinishTimeApprovalBack {
        void response(String response);
    }

    public interface Answer {
        void Back(String body);
    }

    /**
     * Success callback used by Fetch, so typed bodies such as ServiceData.Data or a list of
     * services reach the caller without casting.
     */
    interface Data<T> {
        void Back(T body);
    }

    /**
     * Hands on the body of a successful answer, or "error".
     */
    public static void Send(Call<String> call, Answer answer) {
        // The same Answer serves for both success and failure, so a caller of Send cannot tell a
        // server body of "error" from a failed call.
        Fetch(call, answer::Back, answer);
    }

    /**
     * Hands the body of a successful answer to data; anything else gives error "error".
     */
    static <T> void Fetch(Call<T> call, Data<T> data, Answer error) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful() && response.body() != null) {
                    data.Back(response.body());
                } else {
                    error.Back("error");
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                error.Back("error");
            }
        });
    }

    /**
     * accept is 1 to accept the offered service and 0 to reject it.
     */
    public void getRequestService(int accept, RequestService requestService) {
        Send(apiInterface.get_request_service(token, accept, id_service), requestService::BackResponse);
    }

    public void getRequestPublicService(RequestService requestService) {
        // The accept flag is always 1 here: a public service can only be requested, not refused.
        Send(apiInterface.get_request_public_service(token, 1, id_service), requestService::BackResponse);
    }

    public void setServiceStatus(int driving_status, ServiceStatusBack serviceStatusBack) {
        Send(apiInterface.set_service_status(token, id_service, driving_status), serviceStatusBack::response);
    }

    /**
     * On "success" the screen goes back to MainActivity; any other answer calls error().
     */
    public void CancelService(ErrorCancel errorCancel) {
        // The lambda also receives "error" when the call fails, so a network failure reaches
        // errorCancel.error() too.
        Send(apiInterface.cancel_service(token, id_service), body -> {
            if (!body.equals("success")) {
                errorCancel.error();
                return;
            }
            // NEW_TASK lets this start from a non-Activity context, and CLEAR_TOP removes screens
            // above an existing MainActivity. An Activity context is then finished with the enter
            // and exit animation.
            context.startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            if (context instanceof Activity) {
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
    }

    public void GetDetailService(ResponseDetail responseDetail) {
        // responseDetail::Error fits the Answer shape, so it is called with "error" on any
        // failure.
        Fetch(apiInterface.get_details_service(token, id_service), responseDetail::Data, responseDetail::Error);
    }

    public void GetListService(ListServices listServices) {
        Fetch(apiInterface.get_list_service(token), listServices::Data, listServices::Error);
    }

    public void GetListPublicService(ListPublicServices listPublicServices) {
        Fetch(apiInterface.get_list_public_service(token), listPublicServices::Data, listPublicServices::Error);
    }

    /**
     * status is "approved" or "rejected". Answers "success", or "error:<code>" with the server's
     * message, or "error" when the call fails.
     */
    public void SetFinishTimeApproval(String status, FinishTimeApprovalBack finishTimeApprovalBack) {
        apiInterface.set_finish_time_approval(token, id_service, status).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // On an HTTP error status the error body is read instead, so a JSON message
                    // sent with a 4xx or 5xx still reaches the caller. A null body throws here and
                    // lands in the catch.
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    JSONObject js = new JSONObject(body.string());
                    String result = js.optString("status", "");
                    // For example, {"status":"fail","message":"late"} gives "error:late" and
                    // {"status":"fail"} gives "error:fail". "SUCCESS" in any letter case counts as
                    // success.
                    finishTimeApprovalBack.response("success".equalsIgnoreCase(result)
                            ? "success" : "error:" + js.optString("message", result));
                } catch (Exception e) {
                    finishTimeApprovalBack.response("error");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                finishTimeApprovalBack.response("error");
            }
        });
    }
}
