/*
 * Shows notification records as RecyclerView rows with date, time and message text, each with a
 * delete icon. Tapping delete swaps the icon for a progress wheel and asks ApiNotificationList to
 * delete the record by its id. On a "success" result the row is dropped from the list through
 * removeAt; any other result only shows an error toast. The constructor keeps the caller's list
 * reference, so removals also change the caller's list.
 */
package com.galvotor.taxiquickdriveronline.main.NotificationList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvotor.taxiquickdriveronline.Action.ActionClass;
import com.galvotor.taxiquickdriveronline.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

public class AdapterNotificationList extends RecyclerView.Adapter<AdapterNotificationList.viewholder> {

    Context context;
    /**
     * The adapter's backing list: getItemCount reads it, and removeAt removes entries from it in
     * place.
     */
    List<DataModelNotificationList> dataModelNotificationLists;

    public AdapterNotificationList(Context context, List<DataModelNotificationList> dataModelNotificationLists) {
        this.context=context;
        this.dataModelNotificationLists=dataModelNotificationLists;
    }


    public class viewholder extends RecyclerView.ViewHolder {
        TextView tv_date_message,tv_time_message,tv_text_message;
        ImageView img_delete_message;
        ProgressWheel progress_del_message;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            img_delete_message=itemView.findViewById(R.id.img_delete_message);
            tv_date_message=itemView.findViewById(R.id.tv_date_message);
            tv_time_message=itemView.findViewById(R.id.tv_time_message);
            tv_text_message=itemView.findViewById(R.id.tv_text_message);
            progress_del_message=itemView.findViewById(R.id.progress_del_message);
        }
    }

    @NonNull
    @Override
    public AdapterNotificationList.viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View view= LayoutInflater.from(context).inflate(R.layout.item_notification_list,parent,false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterNotificationList.viewholder holder, int position) {
        DataModelNotificationList dataModelNotificationList=dataModelNotificationLists.get(position);
        // Date and time go through ActionClass.SetNumberFa before display, while the message text
        // below does not.
        holder.tv_date_message.setText(ActionClass.SetNumberFa(dataModelNotificationList.getDate_message()));
        holder.tv_time_message.setText(ActionClass.SetNumberFa(dataModelNotificationList.getTime_message()));


        // Turns each literal backslash-n pair in the text into a real line break, so "a\\nb" shows
        // on two lines.
        holder.tv_text_message.setText(dataModelNotificationList.getMessage().replace("\\n","\n"));

        // Each bind sets a new listener, replacing the one from the holder's previous binding, and
        // it captures this row's model and holder.
        holder.img_delete_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.img_delete_message.setVisibility(View.GONE);
                holder.progress_del_message.setVisibility(View.VISIBLE);
                new ApiNotificationList(context).DeleteNotification(dataModelNotificationList.getId(), new ApiNotificationList.Deleted() {
                    @Override
                    public void backData(String Result) {
                        // The icon and wheel are restored before the result is checked, so both
                        // outcomes put the row back in its idle state.
                        holder.img_delete_message.setVisibility(View.VISIBLE);
                        holder.progress_del_message.setVisibility(View.GONE);
                        if (Result.equals("success")){
                            // The row's current index, since deletes finished before this one
                            // have moved it up.
                            removeAt(dataModelNotificationLists.indexOf(dataModelNotificationList));
                            ActionClass.CustomToast(context,"پیام با موفقیت پاک شد");
                        }else {
                            ActionClass.CustomToast(context,"خطا در حذف پیام");
                        }
                    }
                });
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataModelNotificationLists.size();
    }


    // the view type of each row is its position
    @Override
    public int getItemViewType(int position) {
        // RecyclerView only reuses a holder for a matching view type, so rows at different
        // positions never share holders.
        return position;
    }


    /**
     * The position must lie in 0..size-1, because List.remove throws IndexOutOfBoundsException for
     * any other index.
     */
    public void removeAt(int position) {
        // The entry is removed before notifying, so the count the adapter reports already matches
        // the removal animation.
        dataModelNotificationLists.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from the removed index onward, which have each moved up one. For
        // example, removing index 2 of 5 leaves 4 rows, and the old rows 3 and 4 become 2 and 3.
        notifyItemRangeChanged(position, dataModelNotificationLists.size());
    }

}
