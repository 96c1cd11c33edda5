/*
 * Shows a list of taxi service orders as cards and moves each order through acceptance and its
 * driving stages from a long-press on one action button. Binding fills each card from its
 * DataModelListService. It then derives the payment text, the action label and the finish-time
 * panel from the payment fields, driving_status and finish_time_status. A long-press calls
 * SetStatusService, which either requests the order or advances driving_status through ApiService
 * and reports the result through BackData. On success the row is redrawn and
 * loadAcceptedServiceDetails refetches the order list to copy fresh fields into the same model
 * object; reaching stage 3 hands off to FinishServiceFunc, which removes the row and opens the
 * next screen.
 */
package com.galvotor.taxiquickdriveronline.Order.ListService.Adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galvotor.taxiquickdriveronline.Action.ActionClass;
import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.Action.SetPermission;
import com.galvotor.taxiquickdriveronline.Order.ApiService;
import com.galvotor.taxiquickdriveronline.Order.ListService.DataModel.DataModelListService;
import com.galvotor.taxiquickdriveronline.Order.SetSign.SetSignActivity;
import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.Server.ApiInterface;
import com.galvotor.taxiquickdriveronline.Server.NetworkClient;
import com.galvotor.taxiquickdriveronline.main.MainActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AdapterListService extends RecyclerView.Adapter<AdapterListService.viewholder> {
    /**
     * Used for inflation, colors, toasts and starting activities; every activity started here
     * carries FLAG_ACTIVITY_NEW_TASK, so this may be a non-activity context.
     */
    private final Context context;
    /**
     * The list passed to the constructor is kept by reference, so removeAt deletes rows from the
     * caller's own list.
     */
    private final List<DataModelListService> dataModelListServices;
    /**
     * Each status or finish-time call replaces this with a new ApiService bound to that order's
     * id, so it holds whichever order was touched last.
     */
    private ApiService apiService;

    public AdapterListService(Context context, List<DataModelListService> dataModelListServices) {
        this.context = context;
        this.dataModelListServices = dataModelListServices;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_service, parent, false);
        return new viewholder(view);
    }

    // نمایش وضعیت پرداخت بر اساس total_price، payment_method و payment_status
    private void bindPaymentStatus(viewholder holder, DataModelListService ds) {
        // Picks exactly one label and color, checking in priority order: billed total, paid
        // online, unpaid online, confirmed cash, then cash as the fallback. Method and status are
        // trimmed and lowercased first, so "Online" and " PAID " match. Example: total_price
        // "-100" with method "online" and status "paid" still gets the billed label, because the
        // first check returns before the online ones run. An online order with status "pending"
        // falls to the third case.
        if (ds == null) return;

        String pm = ds.getPayment_method() == null ? "" : ds.getPayment_method().trim().toLowerCase();
        String ps = ds.getPayment_status() == null ? "" : ds.getPayment_status().trim().toLowerCase();
        String tp = ds.getTotal_price() == null ? "" : ds.getTotal_price();

        // حالت 1: قبضی (-100) با بالاترین اولویت
        if ("-100".equals(tp)) {
            holder.tv_payment_status.setText("روش پرداخت: قبضی • وجه نقد دریافت نکنید");
            holder.tv_payment_status.setTextColor(ContextCompat.getColor(context, R.color.red));
            return;
        }

        // حالت 2: آنلاین پرداخت‌شده
        if ("online".equals(pm) && ("paid".equals(ps) || "success".equals(ps) || "completed".equals(ps))) {
            holder.tv_payment_status.setText("پرداخت: آنلاین • پرداخت شده • وجه نقد دریافت نکنید");
            holder.tv_payment_status.setTextColor(ContextCompat.getColor(context, R.color.green));
            return;
        }

        // حالت 3: آنلاین پرداخت‌نشده
        if ("online".equals(pm)) {
            holder.tv_payment_status.setText("پرداخت: آنلاین • پرداخت نشده");
            holder.tv_payment_status.setTextColor(ContextCompat.getColor(context, R.color.red));
            return;
        }

        // حالت 4: نقدی با تایید دریافت (payment_status === 'cash_confirmed')
        if ("cash_confirmed".equals(ps)) {
            holder.tv_payment_status.setText("پرداخت: نقدی • دریافت شده");
            holder.tv_payment_status.setTextColor(ContextCompat.getColor(context, R.color.green));
            return;
        }

        // حالت 5: نقدی (پیش‌فرض)
        holder.tv_payment_status.setText("روش پرداخت: نقدی • دریافت وجه");
        holder.tv_payment_status.setTextColor(ContextCompat.getColor(context, R.color.black_medium));
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        // position is captured by the listeners below for this bind only; removeAt's range
        // notification makes later rows rebind with their shifted positions.
        DataModelListService m_dataModelListService = dataModelListServices.get(position);

        // وضعیت سرویس فقط برای اولین آیتم نمایش داده می‌شود
        holder.linear_service_status.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        // مخفی و فعال‌سازی اولیه
        holder.linear_confirm_finish_time.setVisibility(View.GONE);
        // Every view that a later branch may show or disable is reset first, so state from an
        // earlier bind of this holder does not carry over. The branches then turn on only what
        // applies.
        holder.linear_finish_time_info.setVisibility(View.GONE);
        holder.progress_request_service.setVisibility(View.GONE);
        holder.linear_accept_service.setVisibility(View.GONE);
        holder.tv_text_status.setVisibility(View.GONE);
        // Both finish-time buttons are re-enabled here because ConfirmFinishTime disables them
        // while its request is open.
        holder.tv_confirm_finish_time.setEnabled(true);
        holder.tv_reject_finish_time.setEnabled(true);

        // --- ۱. داده‌های ضروری
        String accept = safe(m_dataModelListService.getAccept_service());
        // Values pass through safe, so null arrives as "" with spaces trimmed; accept "1" is the
        // accepted state that SetStatusService sets after a successful request.
        String total  = safe(m_dataModelListService.getTotal_price());
        String client = safe(m_dataModelListService.getClient());

        // The call card is hidden here, and only showPassengerInformation can show it again, when
        // passenger info with a phone number is present.
        holder.card_call_user.setVisibility(View.GONE);
        holder.tv_id_service.setText(ActionClass.SetNumberFa(safe(m_dataModelListService.getId_service())));
        holder.tv_service_client.setText(client) ;
        holder.tv_service_mahmole.setText(safe(m_dataModelListService.getMahmole()));
        holder.tv_date_service.setText(ActionClass.SetNumberFa(safe(m_dataModelListService.getDate_service())));
        holder.tv_service_notes.setText(safe(m_dataModelListService.getNotes()));

        // نمایش وضعیت پرداخت
        bindPaymentStatus(holder, m_dataModelListService);

        // --- ۲. نمایش قیمت
        if ("-100".equals(total)) {
            // "-100" in total_price marks a billed order throughout this class. It selects the
            // billed payment label, this price text, the suffix on the final price and the
            // signature path in FinishServiceFunc. Example: total "25000" goes through
            // GetformatInteger and SetNumberFa, and an empty total is shown as a formatted "0".
            holder.tv_total_price.setText("قبضی");
        } else if (!TextUtils.isEmpty(total)) {
            holder.tv_total_price.setText(ActionClass.SetNumberFa(ActionClass.GetformatInteger(total)));
        } else {
            holder.tv_total_price.setText(ActionClass.SetNumberFa(ActionClass.GetformatInteger("0")));
        }

        // --- ۳. نمایش مبدا و مقصد
        setOriginAddress(holder, m_dataModelListService);
        setDestinationAddress(holder, m_dataModelListService);

        // --- ۴. نمایش اولیه اطلاعات مسافر از داده لیست
        if ("1".equals(accept)) {
            // Passenger details appear only for accepted orders; before acceptance the name is a
            // fixed placeholder and the call card stays hidden.
            showPassengerInformation(holder, m_dataModelListService);
        } else {
            holder.tv_name_user.setText("مسافر");
            holder.card_call_user.setVisibility(View.GONE);
        }

        // --- ۵. مدیریت تایید زمان سفر (برای اختیار)
        checkFinishTimeApproval(holder, m_dataModelListService);

        // --- ۶. نمایش وضعیت نهایی
        if ("1".equals(accept)) {
            // For accepted orders the action label comes from driving_status.
            bindDrivingStatusText(holder, m_dataModelListService);
        } else {
            // For unaccepted orders the button always shows the accept label whatever
            // driving_status holds, so the first long-press goes to the request path in
            // SetStatusService.
            holder.linear_accept_service.setVisibility(View.VISIBLE);
            holder.tv_text_status.setVisibility(View.VISIBLE);
            holder.tv_text_status.setText("تایید سرویس");
        }

        // --- ۷. LongClick برای دکمه‌ها
        holder.linear_accept_service.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Without GPS the press is consumed by returning true, but no request is sent and
                // the button stays enabled.
                if (!ActionClass.Check_GPS(context)) {
                    ActionClass.CustomToast(context, "لطفا اول لوکیشن خود را روشن کنید");
                    return true;
                }

                holder.tv_text_status.setVisibility(View.GONE);
                // The progress wheel replaces the label while the request runs. The callback hides
                // it and re-enables the button for every result.
                holder.progress_request_service.setVisibility(View.VISIBLE);
                // No second press until this one is answered.
                holder.linear_accept_service.setEnabled(false);

                SetStatusService(m_dataModelListService, new BackData() {
                    @Override
                    public void ResponseBack(String response) {
                        holder.progress_request_service.setVisibility(View.GONE);
                        holder.linear_accept_service.setEnabled(true);
                        // "success" covers both a new acceptance and an intermediate stage step.
                        // In either case the row is redrawn from the updated model and then
                        // refreshed from the server.
                        if ("success".equals(response)) {
                            m_dataModelListService.setAccept_service("1");
                            setOriginAddress(holder, m_dataModelListService);
                            setDestinationAddress(holder, m_dataModelListService);
                            bindDrivingStatusText(holder, m_dataModelListService);

                            //  بعد از Accept، جزئیات سرویس از سرور
                            loadAcceptedServiceDetails(holder, m_dataModelListService);
                        } else if ("finish_service".equals(response)) {
                            // Sent only when the new driving_status is 3. The row is removed and
                            // another screen opens, so nothing here is redrawn.
                            FinishServiceFunc(m_dataModelListService, position);
                        } else {
                            // Any other reply lands here: "error", finish_time_not_approved,
                            // payment_required and invalid_status_transition all get the same
                            // generic toast, and the label is rebuilt from the unchanged state.
                            // For a failed acceptance, SetStatusService has already shown its own
                            // specific toast as well.
                            ActionClass.CustomToast(context, "امکان تغییر وضعیت این سرویس وجود ندارد");
                            bindDrivingStatusText(holder, m_dataModelListService);
                        }
                    }
                });
                return true;
            }
        });

        // تایید زمان سفر (برای اختیار)
        holder.tv_confirm_finish_time.setOnClickListener(v -> ConfirmFinishTime(m_dataModelListService, true, holder));
        // Both handlers pass the same model to ConfirmFinishTime; only the approve flag differs.
        holder.tv_reject_finish_time.setOnClickListener(v -> ConfirmFinishTime(m_dataModelListService, false, holder));

        // --- ۸. کلیک‌ها
        holder.card_call_user.setOnClickListener(v -> {
            // user_info can still be null before the details are loaded, so the handler checks it
            // even though the card is normally hidden in that case.
            if (m_dataModelListService.getUser_info() == null) {
                ActionClass.CustomToast(context, "اطلاعات مسافر هنوز دریافت نشده است");
                return;
            }
            String mobile = safe(m_dataModelListService.getUser_info().getMobile_user());
            if (TextUtils.isEmpty(mobile)) {
                ActionClass.CustomToast(context, "شماره تماس مسافر موجود نیست");
                return;
            }
            // ACTION_CALL dials directly, so it is attempted only when the CALL_PHONE check
            // passes. When the check returns false, this handler does nothing more.
            if (SetPermission.CheckPermission(context, Manifest.permission.CALL_PHONE)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + mobile));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception ignored) {
                    ActionClass.CustomToast(context, "امکان برقراری تماس وجود ندارد");
                }
            }
        });

        holder.tv_origin.setOnClickListener(v -> {
            // Tapping the origin or destination opens the device's map app at the stored
            // coordinates.
            if (m_dataModelListService.getOrigin() == null) {
                ActionClass.CustomToast(context, "مبدا سرویس موجود نیست");
                return;
            }
            double lat = m_dataModelListService.getOrigin().getLat();
            double lng = m_dataModelListService.getOrigin().getLng();
            // A 0.0, 0.0 pair is treated as an unset location. Example: lat 35.7 and lng 51.4 give
            // "geo:35.7,51.4?q=35.7,51.4", where the q part places a marker on that point.
            if (lat == 0.0 && lng == 0.0) {
                ActionClass.CustomToast(context, "برای این مبدا لوکیشن ثبت نشده است");
            } else {
                String geoUri = "geo:" + lat + "," + lng + "?q=" + lat + "," + lng;
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mapIntent);
            }
        });

        holder.tv_des.setOnClickListener(v -> {
            if (m_dataModelListService.getDestination() == null) {
                ActionClass.CustomToast(context, "مقصد سرویس موجود نیست");
                return;
            }
            double lat = m_dataModelListService.getDestination().getLat();
            double lng = m_dataModelListService.getDestination().getLng();
            // Same unset-location rule and URI form as the origin handler.
            if (lat == 0.0 && lng == 0.0) {
                ActionClass.CustomToast(context, "برای این مقصد لوکیشن ثبت نشده است");
            } else {
                String geoUri = "geo:" + lat + "," + lng + "?q=" + lat + "," + lng;
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mapIntent);
            }
        });
    }

    // -------------------- Helpers --------------------

    private void setOriginAddress(viewholder holder, DataModelListService service) {
        // Falls back to the fixed text when the model, its origin or the trimmed address is
        // missing or empty.
        final String def = "مبدا مشخص نشده است";
        if (service == null || service.getOrigin() == null) {
            holder.tv_origin.setText(def);
            return;
        }
        String origin = safe(service.getOrigin().getAddress());
        holder.tv_origin.setText(!TextUtils.isEmpty(origin) ? origin : def);
    }

    private void setDestinationAddress(viewholder holder, DataModelListService service) {
        if (service == null || service.getDestination() == null) {
            holder.tv_des.setText("مقصد مشخص نشده است");
            return;
        }

        String des = safe(service.getDestination().getAddress());

        // Ekhtiar orders get a fixed note appended after a bullet. Unlike setOriginAddress, an
        // empty address is not replaced with a default here, so the text can start with just the
        // note.
        if (isEkhtiarService(service)) {
            holder.tv_des.setText(des + " • پایان سرویس با مسافر از طریق اپ می\u200cباشد");
        } else {
            holder.tv_des.setText(des);
        }
    }

    /**
     * The name falls back to the placeholder when empty. The call card is shown only when the
     * trimmed phone is non-empty, so a blank phone keeps it hidden.
     */
    private void showPassengerInformation(viewholder holder, DataModelListService service) {
        final String defName = "مسافر";

        if (service == null || service.getUser_info() == null) {
            holder.tv_name_user.setText("مسافر");
            holder.card_call_user.setVisibility(View.GONE);
            return;
        }

        String name = safe(service.getUser_info().getName_user());
        String phone = safe(service.getUser_info().getMobile_user());

        holder.tv_name_user.setText(!TextUtils.isEmpty(name) ? name : defName);

        if (!TextUtils.isEmpty(phone)) {
            holder.card_call_user.setVisibility(View.VISIBLE);
        } else {
            holder.card_call_user.setVisibility(View.GONE);
        }
    }

    /**
     *  این متد بعد از Accept، جزئیات سرویس را از سرور دریافت می‌کند
     * و مســافر، مبدا و مقصد را جایگزین می‌کند
     */
    private void loadAcceptedServiceDetails(viewholder holder, DataModelListService currentService) {
        // Every fallback path redraws the passenger and the action label from the object as it
        // already is, so the row still reflects local state. These paths are: no token, an
        // unsuccessful reply, an empty body, no matching order and a network failure.
        InfoAction infoAction = new InfoAction(context);
        // The literal text "null" is treated the same as a missing token.
        String token = infoAction.GetInfo("token");

        if (TextUtils.isEmpty(token) || "null".equalsIgnoreCase(token)) {
            showPassengerInformation(holder, currentService);
            bindDrivingStatusText(holder, currentService);
            return;
        }

        Retrofit retrofit = NetworkClient.getRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        // The full order list is fetched and the current order is looked up in it by identifier.
        Call<List<DataModelListService>> call = apiInterface.get_list_service(token);

        call.enqueue(new Callback<List<DataModelListService>>() {
            @Override
            public void onResponse(
                    @NonNull Call<List<DataModelListService>> call,
                    @NonNull Response<List<DataModelListService>> response
            ) {
                if (!response.isSuccessful() || response.body() == null) {
                    showPassengerInformation(holder, currentService);
                    bindDrivingStatusText(holder, currentService);
                    return;
                }

                DataModelListService foundService = null;

                // The three identifiers are compared separately, and an identifier that is empty
                // on the current order is never used for matching, so two orders that both lack an
                // id are not taken as the same. Example: a current order with id "" and app id
                // "77" matches an item whose app id is "77", even if that item's id differs.
                String currentServiceId = safe(currentService.getId());
                String currentServiceIdApp = safe(currentService.getId_service_app());
                String currentServiceCode = safe(currentService.getId_service());

                for (DataModelListService item : response.body()) {
                    if (item == null) {
                        continue;
                    }

                    String itemServiceId = safe(item.getId());
                    String itemServiceIdApp = safe(item.getId_service_app());
                    String itemServiceCode = safe(item.getId_service());

                    boolean sameById = !TextUtils.isEmpty(currentServiceId)
                            && currentServiceId.equals(itemServiceId);

                    boolean sameByAppId = !TextUtils.isEmpty(currentServiceIdApp)
                            && currentServiceIdApp.equals(itemServiceIdApp);

                    boolean sameByServiceCode = !TextUtils.isEmpty(currentServiceCode)
                            && currentServiceCode.equals(itemServiceCode);

                    // The first item matching on any one identifier wins and the loop stops, so
                    // any later duplicates are ignored.
                    if (sameById || sameByAppId || sameByServiceCode) {
                        foundService = item;
                        break;
                    }
                }

                if (foundService == null) {
                    showPassengerInformation(holder, currentService);
                    bindDrivingStatusText(holder, currentService);
                    return;
                }

                // ذخیره اطلاعات تازه از سرور در همان آبجکت تپ‌شده
                if (foundService.getUser_info() != null) {
                    currentService.setUser_info(foundService.getUser_info());
                }

                if (foundService.getOrigin() != null) {
                    currentService.setOrigin(foundService.getOrigin());
                }

                if (foundService.getDestination() != null) {
                    currentService.setDestination(foundService.getDestination());
                }

                // These fields are copied unconditionally, null or empty values included, so they
                // take the server's values outright.
                currentService.setClient(foundService.getClient());
                currentService.setTotal_price(foundService.getTotal_price());
                currentService.setPayment_status(foundService.getPayment_status());
                currentService.setPayment_method(foundService.getPayment_method());
                currentService.setDriving_status(foundService.getDriving_status());
                currentService.setFinish_time_status(foundService.getFinish_time_status());
                currentService.setService_end_time(foundService.getService_end_time());
                currentService.setService_end_time_millis(foundService.getService_end_time_millis());
                currentService.setFinal_service_minutes(foundService.getFinal_service_minutes());
                currentService.setFinal_service_price(foundService.getFinal_service_price());

                // The client and price are redrawn too, since the server may have changed them.
                holder.tv_service_client.setText(safe(currentService.getClient()));
                // Same price rules as in onBindViewHolder: "-100" gives the billed label, and an
                // empty total gives a formatted "0".
                String total = safe(currentService.getTotal_price());
                holder.tv_total_price.setText("-100".equals(total) ? "قبضی"
                        : ActionClass.SetNumberFa(ActionClass.GetformatInteger(total.isEmpty() ? "0" : total)));

                // نمایش مسافر واقعی
                showPassengerInformation(holder, currentService);

                // نمایش مبدا واقعی
                setOriginAddress(holder, currentService);

                // نمایش مقصد واقعی
                setDestinationAddress(holder, currentService);

                // Payment label, finish-time panel and action label are rebuilt last because all
                // three read the fields copied above.
                bindPaymentStatus(holder, currentService);
                checkFinishTimeApproval(holder, currentService);
                bindDrivingStatusText(holder, currentService);
            }

            @Override
            public void onFailure(Call<List<DataModelListService>> call, Throwable t) {
                showPassengerInformation(holder, currentService);
                bindDrivingStatusText(holder, currentService);
            }
        });
    }

    /**
     * Decides whether an ekhtiar order may finish. An empty or "cash" method passes; "online"
     * passes only with status paid, success or completed; any other method fails. Example: method
     * "ONLINE" with status "Paid" passes because both are lowercased, while method "card" fails
     * whatever its status.
     */
    private boolean isPaymentValidForFinish(DataModelListService service) {
        if (service == null) return false;

        String pm = safe(service.getPayment_method()).toLowerCase();
        String ps = safe(service.getPayment_status()).toLowerCase();

        // نقدی معتبر است
        if (TextUtils.isEmpty(pm) || "cash".equals(pm)) {
            return true;
        }

        // آنلاین فقط وقتی معتبر است که پرداخت واقعاً موفق شده باشد
        if ("online".equals(pm)) {
            return "paid".equals(ps)
                    || "success".equals(ps)
                    || "completed".equals(ps);
        }

        // روش پرداخت‌های ناشناخته مجاز نیستند
        return false;
    }

    /**
     * تایید یا رد زمان سفر
     */
    private void ConfirmFinishTime(DataModelListService service, boolean approve, viewholder holder) {
        // A fresh ApiService bound to this order's id is stored in the shared field.
        apiService = new ApiService(context, service.getId());
        String status = approve ? "approved" : "rejected";

        // Both buttons stay disabled until the reply arrives, so a second tap cannot send another
        // decision in the meantime.
        holder.tv_confirm_finish_time.setEnabled(false);
        holder.tv_reject_finish_time.setEnabled(false);

        apiService.SetFinishTimeApproval(status, new ApiService.FinishTimeApprovalBack() {
            @Override
            public void response(String response) {
                holder.tv_confirm_finish_time.setEnabled(true);
                holder.tv_reject_finish_time.setEnabled(true);

                if ("success".equals(response)) {
                    // The saved status drives later binds: it is no longer pending, so
                    // checkFinishTimeApproval hides the buttons. With "approved" and a valid
                    // payment, bindDrivingStatusText at status 1 shows the finish action.
                    service.setFinish_time_status(status);
                    holder.linear_confirm_finish_time.setVisibility(View.GONE);
                    bindDrivingStatusText(holder, service);

                    ActionClass.CustomToast(context,
                            approve
                                    ? "ساعت سرویس تأیید شد"
                                    : "ساعت سرویس تأیید نشد"
                    );
                    return;
                }

                String message = safe(response);

                // An "error:" prefix is removed before the known codes are compared, ignoring
                // case. Example: "error:finish_time_not_found" becomes finish_time_not_found and
                // maps to its message. Any other non-empty text is shown to the driver as
                // received, apart from trimming.
                if (message.startsWith("error:")) {
                    message = message.substring("error:".length());
                }

                if ("service_driver_mismatch".equalsIgnoreCase(message)) {
                    message = "این سرویس متعلق به راننده فعلی نیست";
                } else if ("finish_time_not_found".equalsIgnoreCase(message)) {
                    message = "زمان پایان سرویس ثبت نشده است";
                } else if ("finish_time_not_pending".equalsIgnoreCase(message)) {
                    message = "درخواست پایان سرویس دیگر قابل تغییر نیست";
                } else if (TextUtils.isEmpty(message) || "error".equalsIgnoreCase(message)) {
                    message = "خطا در تغییر وضعیت ساعت سرویس";
                }

                ActionClass.CustomToast(context, message);
            }
        });
    }

    /**
     *  بررسی تایید زمان سفر از سمت راننده
     */
    private void checkFinishTimeApproval(viewholder holder, DataModelListService service) {
        // فقط برای سرویس اختیار
        if (!isEkhtiarService(service)) {
            // Non-ekhtiar orders never show either finish-time panel.
            holder.linear_confirm_finish_time.setVisibility(View.GONE);
            holder.linear_finish_time_info.setVisibility(View.GONE);
            return;
        }

        // finish_time_status controls the panels. "pending" shows the decision buttons and the
        // info. "none" hides both and returns before any text is filled in. Any other value, empty
        // included, shows the info alone.
        String finishStatus = safe(service.getFinish_time_status());

        //  سناریو 1: در انتظار تایید (pending)
        if ("pending".equalsIgnoreCase(finishStatus)) {
            holder.linear_confirm_finish_time.setVisibility(View.VISIBLE); //  دکمه‌های بله/خیر
            holder.linear_finish_time_info.setVisibility(View.VISIBLE);    //  اطلاعات سرویس
        }
        //  سناریو 2: تایید/رد شده
        else {
            holder.linear_confirm_finish_time.setVisibility(View.GONE);    //  مخفی کن
            holder.linear_finish_time_info.setVisibility(View.VISIBLE);    //  فقط اطلاعات را نشون بده
        }

        // نمایش اطلاعات فقط وقتی none نباشه
        if ("none".equalsIgnoreCase(finishStatus)) {
            holder.linear_finish_time_info.setVisibility(View.GONE);
            return;
        }

        String endTime = safe(service.getService_end_time());
        holder.tv_service_end_time.setText(
                "ساعت پایان: " + (TextUtils.isEmpty(endTime) ? "--" : endTime)
        );

        // A duration of 0 or less is shown as "--", and the final price below follows the same
        // rule.
        int finalMinutes = service.getFinal_service_minutes();
        holder.tv_service_duration.setText(
                "مدت سرویس: " + (
                        finalMinutes > 0
                                ? ActionClass.SetNumberFa(String.valueOf(finalMinutes)) + " دقیقه"
                                : "--"
                )
        );

        double finalPrice = service.getFinal_service_price();
        holder.tv_final_price.setText(
                "مبلغ نهایی: " + (
                        finalPrice > 0
                                ? ActionClass.SetNumberFa(ActionClass.GetformatInteger(String.valueOf((int) finalPrice))) + " ریال"
                                : "--"
                )
        );

        // total_price is compared raw here rather than through safe, so only an exact "-100" adds
        // the billed suffix.
        if ("-100".equals(service.getTotal_price())) {
            holder.tv_final_price.append(" • قبضی");
        }
    }

    /**
     *  بررسی آیا سرویس اختیار است
     */
    private boolean isEkhtiarService(DataModelListService service) {
        // An order counts as ekhtiar only when all three hold: passenger_service exists,
        // id_service_app is neither empty nor "0", and type_service equals "ekhtiar" ignoring
        // case. Example: type "EKHTIAR" with app id "0" is not ekhtiar.
        if (service == null) return false;

        // ⚠️ اگر passenger_service null باشه، سرویس اختیار نیست
        if (service.getPassenger_service() == null) return false;

        String idAppService = safe(service.getId_service_app());

        // ⚠️ اگر id_service_app خالی یا 0 باشه، سرویس اختیار نیست
        if (TextUtils.isEmpty(idAppService) || "0".equals(idAppService)) return false;

        // ⚠️ اگر passenger_service.type_service برابر ekhtiar باشه، سرویس اختیار است
        return "ekhtiar".equalsIgnoreCase(service.getPassenger_service().getType_service());
    }

    /**
     * Sets the visibility and label of the single action button from driving_status, with separate
     * rules for ekhtiar and ordinary orders. A hidden button cannot be long-pressed, which is how
     * further steps are blocked.
     */
    private void bindDrivingStatusText(viewholder holder, DataModelListService service) {
        if (holder == null || service == null) return;

        int status = service.getDriving_status();

        boolean isEkhtiar = isEkhtiarService(service);

        //  منطق برای سرویس اختیار
        if (isEkhtiar) {
            // وضعیت 0: فقط "به مبدا رسیدم" نمایش بده
            if (status == 0) {
                // Ekhtiar status 0 offers the arrival step. The label ordinary orders show at
                // status 1 never appears here, because SetStatusService moves ekhtiar orders from
                // 1 straight to 3.
                holder.linear_accept_service.setVisibility(View.VISIBLE);
                holder.tv_text_status.setVisibility(View.VISIBLE);
                holder.tv_text_status.setText("به مبدا رسیدم");
                return;
            }

            // وضعیت 1: "پایان سفر" فقط وقتی زمان تایید شده و پرداخت معتبر باشه
            if (status == 1) {
                String finishStatus = safe(service.getFinish_time_status());
                boolean isApproved = "approved".equalsIgnoreCase(finishStatus);
                boolean paymentValid = isPaymentValidForFinish(service);

                // At status 1 the finish button appears only when the finish time is approved and
                // isPaymentValidForFinish passes. Otherwise the row has no action until a later
                // rebind sees new values.
                if (isApproved && paymentValid) {
                    holder.linear_accept_service.setVisibility(View.VISIBLE);
                    holder.tv_text_status.setVisibility(View.VISIBLE);
                    holder.tv_text_status.setText("پایان سفر");
                } else {
                    holder.linear_accept_service.setVisibility(View.GONE);
                    holder.tv_text_status.setVisibility(View.GONE);
                }
                return;
            }

            // سایر وضعیت‌ها → مخفی
            holder.linear_accept_service.setVisibility(View.GONE);
            holder.tv_text_status.setVisibility(View.GONE);
            return;
        }

        // منطق 3-stage برای سرویس های معمولی
        holder.linear_accept_service.setVisibility(View.VISIBLE);
        holder.tv_text_status.setVisibility(View.VISIBLE);

        // Ordinary orders show one label per stage from 0 to 2, and each press moves to the next
        // stage; pressing at 2 sends 3, which ends the trip. Any other status, such as 3 or a
        // negative value, hides the button.
        switch (status) {
            case 0:
                holder.tv_text_status.setText("به مبدا رسیدم");
                break;
            case 1:
                holder.tv_text_status.setText("مسافر سوار شد");
                break;
            case 2:
                holder.tv_text_status.setText("پایان سفر");
                break;
            default:
                holder.linear_accept_service.setVisibility(View.GONE);
                holder.tv_text_status.setVisibility(View.GONE);
                break;
        }
    }

    // تغییر وضعیت سرویس
    void SetStatusService(DataModelListService m_dataModelListService, BackData backData) {
        // accept "0" sends the request call; any other value, empty included, is treated as
        // already accepted and advances driving_status. Results reach backData as strings rather
        // than exceptions.
        apiService = new ApiService(context, m_dataModelListService.getId());

        String accept = safe(m_dataModelListService.getAccept_service());

        if ("0".equals(accept)) {
            apiService.getRequestService(1, new ApiService.RequestService() {
                @Override
                public void BackResponse(String response) {
                    String result = safe(response);

                    // Acceptance also sets driving_status to 0 on the model, so the next press
                    // starts from the arrival stage.
                    if ("success".equalsIgnoreCase(result)) {
                        m_dataModelListService.setAccept_service("1");
                        m_dataModelListService.setDriving_status(0);
                        backData.ResponseBack("success");
                        return;
                    }

                    // The caller receives "error" before the toast below is chosen, so its generic
                    // toast appears alongside the specific one.
                    backData.ResponseBack("error");

                    // Known server reasons map to specific toasts, and anything else gets the
                    // generic one.
                    if ("outside_radius".equalsIgnoreCase(result)) {
                        ActionClass.CustomToast(context, "شما خارج از محدوده ۱۰ کیلومتری مبدا هستید");
                    } else if ("service_taken".equalsIgnoreCase(result)) {
                        ActionClass.CustomToast(context, "این سرویس توسط راننده دیگری دریافت شده است");
                    } else if ("driver_offline".equalsIgnoreCase(result)) {
                        ActionClass.CustomToast(context, "ابتدا وضعیت کاری خود را روشن کنید");
                    } else if ("active_service".equalsIgnoreCase(result)) {
                        ActionClass.CustomToast(context, "شما یک سرویس فعال دارید");
                    } else {
                        ActionClass.CustomToast(context, "امکان دریافت این سرویس وجود ندارد");
                    }
                }
            });

        } else {
            int currentStatus = m_dataModelListService.getDriving_status();
            int nextStatus;

            boolean isEkhtiar = isEkhtiarService(m_dataModelListService);

            //  منطق برای سرویس اختیار
            if (isEkhtiar) {
                // وضعیت 0 → 1
                if (currentStatus == 0) {
                    // For ekhtiar orders the allowed moves are 0 to 1 and 1 to 3. The 1-to-3 move
                    // needs an approved finish time and a valid payment; both checks run locally,
                    // and a failed check reports its code without contacting the server.
                    nextStatus = 1;
                }
                // وضعیت 1 → پایان سفر (باید تایید باشه)
                else if (currentStatus == 1) {
                    String finishStatus = safe(m_dataModelListService.getFinish_time_status());
                    boolean isApproved = "approved".equalsIgnoreCase(finishStatus);

                    if (!isApproved) {
                        backData.ResponseBack("finish_time_not_approved");
                        return;
                    }

                    if (!isPaymentValidForFinish(m_dataModelListService)) {
                        backData.ResponseBack("payment_required");
                        return;
                    }

                    // اگر تایید شده و پرداخت معتبر است، برو مرحله سوم (پایان سفر)
                    nextStatus = 3;
                }
                // وضعیت 2 یا بالاتر: خطا
                else {
                    backData.ResponseBack("invalid_status_transition");
                    return;
                }
            } else {
                // منطق عادی برای سرویس های معمولی: 0 -> 1 -> 2 -> 3 (finish)
                nextStatus = currentStatus + 1;
            }

            // Example for ordinary orders: status 0 gives 1 and is reported as "success", while
            // status 2 gives 3 and is reported as "finish_service". The model changes only after
            // the server replies.
            apiService.setServiceStatus(nextStatus, new ApiService.ServiceStatusBack() {
                @Override
                public void response(String response) {
                    // Both "ok" and "success" count as success. Any other reply, null included,
                    // reports "error" and leaves driving_status unchanged.
                    if ("ok".equals(response) || "success".equals(response)) {
                        m_dataModelListService.setDriving_status(nextStatus);
                        if (nextStatus == 3) {
                            backData.ResponseBack("finish_service");
                        } else {
                            backData.ResponseBack("success");
                        }
                    } else {
                        backData.ResponseBack("error");
                    }
                }
            });
        }
    }

    // پایان سرویس - ارسال به مرحله بعد
    void FinishServiceFunc(DataModelListService service, int position) {
        // اطلاعات ارسالی
        String sign = "0";
        // digitalsign defaults to "0" when null. A billed order ("-100") whose digitalsign is "1"
        // goes to SetSignActivity with its ids, date, client and, when present, the passenger's
        // name and code; every other finish returns to MainActivity.
        if (service.getDigitalsign() != null)
            sign = service.getDigitalsign();

        if ("-100".equals(service.getTotal_price()) && "1".equals(sign)) {
            Intent intent = new Intent(context, SetSignActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id_service", service.getId_service());
            intent.putExtra("date_service", service.getDate_service());

            if (service.getUser_info() != null) {
                intent.putExtra("name_user", service.getUser_info().getName_user());
                intent.putExtra("code_user", service.getUser_info().getCode_user());
            }

            intent.putExtra("id", service.getId());
            intent.putExtra("client", service.getClient());

            // The row is removed before the next screen is started, in both branches.
            removeAt(position);
            context.startActivity(intent);
        } else {
            removeAt(position);
            Intent intent = new Intent(context, MainActivity.class);
            // CLEAR_TOP closes any activities above a MainActivity already in the task, instead of
            // stacking another screen on top of them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Out-of-range positions are ignored. After removal, the range change covers every later row
     * so they rebind with positions one lower. Example: with 5 rows, removing position 1 notifies
     * changes for positions 1 to 3 of the 4 left.
     */
    public void removeAt(int position) {
        if (position < 0 || position >= dataModelListServices.size()) return;
        dataModelListServices.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, dataModelListServices.size() - position);
    }

    /**
     * Most model strings are read through here, so callers compare against "" instead of null and
     * ignore surrounding spaces.
     */
    private String safe(String s) { return s == null ? "" : s.trim(); }

    @Override
    public int getItemCount() { return dataModelListServices.size(); }

    /**
     * Each position reports its own view type, so RecyclerView reuses a holder only for a row at
     * the same position index.
     */
    @Override
    public int getItemViewType(int position) { return position; }

    /**
     * Looks up every row view once, when the holder is created. The fields have no access
     * modifier, and the adapter reads and sets them directly.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        TextView tv_name_user, tv_id_service, tv_service_client, tv_service_mahmole, tv_total_price, tv_date_service, tv_service_notes, tv_origin, tv_des, tv_text_status, tv_payment_status;
        LinearLayout linear_service_status, linear_accept_service, linear_confirm_finish_time, linear_finish_time_info;
        TextView tv_confirm_finish_time, tv_reject_finish_time;

        //  اطلاعات پایان سرویس
        TextView tv_service_end_time, tv_service_duration, tv_final_price;
        /**
         * Shown in place of the action label while a long-press request is running.
         */
        ProgressWheel progress_request_service;
        RelativeLayout card_call_user;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            tv_name_user = itemView.findViewById(R.id.tv_name_user);
            tv_id_service = itemView.findViewById(R.id.tv_id_service);
            tv_service_client = itemView.findViewById(R.id.tv_service_client) ;
            tv_service_mahmole = itemView.findViewById(R.id.tv_service_mahmole);
            card_call_user = itemView.findViewById(R.id.card_call_user);

            tv_total_price = itemView.findViewById(R.id.tv_total_price);
            tv_date_service = itemView.findViewById(R.id.tv_date_service);
            tv_service_notes = itemView.findViewById(R.id.tv_service_notes);
            tv_origin = itemView.findViewById(R.id.tv_origin);
            tv_des = itemView.findViewById(R.id.tv_des);
            tv_text_status = itemView.findViewById(R.id.tv_text_status);
            tv_payment_status = itemView.findViewById(R.id.tv_payment_status);
            linear_service_status = itemView.findViewById(R.id.linear_service_status);
            linear_accept_service = itemView.findViewById(R.id.linear_accept_service);
            linear_confirm_finish_time = itemView.findViewById(R.id.linear_confirm_finish_time);  //  دکمه‌های تایید
            linear_finish_time_info = itemView.findViewById(R.id.linear_finish_time_info);  // اطلاعات سرویس
            tv_confirm_finish_time = itemView.findViewById(R.id.tv_confirm_finish_time);
            tv_reject_finish_time = itemView.findViewById(R.id.tv_reject_finish_time);
            progress_request_service = itemView.findViewById(R.id.progress_request_service);

            //  پیدا کردن تگ‌های اطلاعات پایان سرویس
            tv_service_end_time = itemView.findViewById(R.id.tv_service_end_time);
            tv_service_duration = itemView.findViewById(R.id.tv_service_duration);
            tv_final_price = itemView.findViewById(R.id.tv_final_price);
        }
    }

    /**
     * Carries SetStatusService's result to the long-press handler: "success", "finish_service",
     * "error", "finish_time_not_approved", "payment_required" or "invalid_status_transition".
     */
    public interface BackData {
        void ResponseBack(String response);
    }
}
