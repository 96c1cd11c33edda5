/*
 * Binds each DataModelListService to a public-service row that shows its id, date, origin,
 * destination and price with Persian digits, and lets the driver request it. A tap swaps the
 * status text for a progress wheel and calls ApiService.getRequestPublicService with the item's
 * getId. A "success" answer removes the item from the shared list and animates the removal; any
 * other answer only shows a toast. The adapter edits the list it was given, so the caller's list
 * shrinks with it.
 */
package com.galvotor.taxiquickdriveronline.Order.ListService.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvotor.taxiquickdriveronline.Action.ActionClass;
import com.galvotor.taxiquickdriveronline.Order.ApiService;
import com.galvotor.taxiquickdriveronline.Order.ListService.DataModel.DataModelListService;
import com.galvotor.taxiquickdriveronline.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

/**
 * One row per public service; its button asks for the service, and an accepted one leaves the
 * list.
 */
public class AdapterListPublicService extends RecyclerView.Adapter<AdapterListPublicService.viewholder> {
    private final Context context;
    /**
     * This is the same list instance the caller passed; removals below change it in place, and
     * getItemCount reads its size.
     */
    private final List<DataModelListService> dataModelListServices;

    public AdapterListPublicService(Context context, List<DataModelListService> dataModelListServices) {
        this.context = context;
        this.dataModelListServices = dataModelListServices;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new viewholder(LayoutInflater.from(context).inflate(R.layout.item_list_public_service, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        DataModelListService service = dataModelListServices.get(position);
        holder.tv_id_service.setText(ActionClass.SetNumberFa(service.getId_service()));
        holder.tv_date_service.setText(ActionClass.SetNumberFa(service.getDate_service()));
        // A missing origin or destination object shows a fixed placeholder text instead of an
        // address.
        holder.tv_origin.setText(service.getOrigin() == null ? "مبدا مشخص نشده است" : service.getOrigin().getAddress());
        holder.tv_des.setText(service.getDestination() == null ? "مقصد مشخص نشده است" : service.getDestination().getAddress());
        // A total_price of exactly "-100" shows a fixed label instead of an amount. Other values
        // are grouped by thousands, for example "250000" to "250,000", then given Persian digits
        // and the rial suffix.
        holder.tv_total_price.setText("-100".equals(service.getTotal_price()) ? "قبضی"
                : ActionClass.SetNumberFa(ActionClass.GetformatInteger(service.getTotal_price())) + " ریال");
        // Reset on every bind, because a recycled holder may still show the progress wheel from
        // the row it held before.
        holder.tv_text_status.setVisibility(View.VISIBLE);
        holder.progress_request_service.setVisibility(View.GONE);
        holder.linear_accept_service.setOnClickListener(v -> {
            holder.tv_text_status.setVisibility(View.GONE);
            holder.progress_request_service.setVisibility(View.VISIBLE);
            // The request uses getId, not getId_service, which is only displayed.
            new ApiService(context, service.getId()).getRequestPublicService(type -> {
                holder.tv_text_status.setVisibility(View.VISIBLE);
                holder.progress_request_service.setVisibility(View.GONE);
                // The position is looked up again when the answer arrives, because earlier
                // removals may have shifted it. An index of -1 means the item is already gone, and
                // that counts as not obtained.
                int index = dataModelListServices.indexOf(service);
                if ("success".equals(type) && index >= 0) {
                    dataModelListServices.remove(index);
                    notifyItemRemoved(index);
                    ActionClass.CustomToast(context, "سرویس برای شما ثبت شد");
                } else {
                    ActionClass.CustomToast(context, "امکان دریافت این سرویس وجود ندارد");
                }
            });
        });
    }

    @Override
    public int getItemCount() {
        return dataModelListServices.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {
        TextView tv_id_service, tv_date_service, tv_origin, tv_des, tv_total_price, tv_text_status;
        View linear_accept_service;
        ProgressWheel progress_request_service;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            tv_id_service = itemView.findViewById(R.id.tv_id_service);
            tv_date_service = itemView.findViewById(R.id.tv_date_service);
            tv_origin = itemView.findViewById(R.id.tv_origin);
            tv_des = itemView.findViewById(R.id.tv_des);
            tv_total_price = itemView.findViewById(R.id.tv_total_price);
            tv_text_status = itemView.findViewById(R.id.tv_text_status);
            linear_accept_service = itemView.findViewById(R.id.linear_accept_service);
            progress_request_service = itemView.findViewById(R.id.progress_request_service);
        }
    }
}
