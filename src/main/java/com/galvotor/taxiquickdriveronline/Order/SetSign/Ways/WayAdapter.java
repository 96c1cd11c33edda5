/*
 * Shows a list of ways as rows with a name and a checkbox, and tracks which way codes are checked
 * in a shared list of integers. Each bind sets the checkbox from that list and then attaches a
 * listener that adds or removes the row's code and reports the whole list through the
 * CheckedCheckbox callback. updateData swaps the rows in place and redraws everything.
 */
package com.galvotor.taxiquickdriveronline.Order.SetSign.Ways;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvotor.taxiquickdriveronline.Order.ApiService;
import com.galvotor.taxiquickdriveronline.R;

import java.util.ArrayList;
import java.util.List;

public class WayAdapter extends RecyclerView.Adapter<WayAdapter.viewholder> {

    Context context;
    ApiService apiService;
    List<DataModelWays> dataModelWays;
    CheckedCheckbox checkedCheckbox;

    /**
     * Holds the caller's own list by reference, not a copy, so every add and remove here is
     * visible to the caller. A null argument is replaced by a new empty list.
     */
    private ArrayList<Integer> selectedCodes;

    public WayAdapter(Context context, List<DataModelWays> dataModelWays, ArrayList<Integer> selectedCodes, CheckedCheckbox checkedCheckbox) {
        this.context = context;
        this.dataModelWays = dataModelWays;
        this.selectedCodes = selectedCodes == null ? new ArrayList<>() : selectedCodes;
        this.checkedCheckbox = checkedCheckbox;
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_way, viewGroup, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(viewholder viewholder, int i) {
        DataModelWays dataModel = dataModelWays.get(i);

        // Set the text for the way name
        viewholder.tv_name_way.setText(dataModel.getName());

        // Remove the previous listener to avoid duplication issues
        viewholder.check_select_way.setOnCheckedChangeListener(null);

        if (selectedCodes != null) {
            // The checked state is set on every bind because a reused holder still shows the last
            // row's state.
            boolean isChecked = selectedCodes.contains(dataModel.getCode());
            viewholder.check_select_way.setChecked(isChecked);
        }

        viewholder.check_select_way.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Skipping codes already present keeps the list free of duplicates, so a later
                // uncheck that removes one entry fully deselects the code.
                if (!selectedCodes.contains(dataModel.getCode())) {
                    selectedCodes.add(dataModel.getCode());
                }
            } else {
                // Boxing makes this call List.remove(Object), which removes the code value. A
                // plain int would be read as an index, so code 3 would drop the fourth entry
                // instead.
                selectedCodes.remove(Integer.valueOf(dataModel.getCode()));
            }
            // The callback gets the same shared list after every change, not a snapshot.
            checkedCheckbox.Check(isChecked, selectedCodes, dataModel.getName());
        });
    }


    /**
     * Clears and refills the list given to the constructor, so the caller's list changes as well.
     */
    public void updateData(List<DataModelWays> newData) {
        dataModelWays.clear();
        dataModelWays.addAll(newData);
        notifyDataSetChanged(); // Notify the adapter about the data change
    }

    @Override
    public int getItemCount() {
        return dataModelWays.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives every row its own type, so a holder is only
        // ever reused for the same position.
        return position;
    }

    public class viewholder extends RecyclerView.ViewHolder {
        TextView tv_name_way;
        CheckBox check_select_way;

        public viewholder(View itemView) {
            super(itemView);
            tv_name_way = itemView.findViewById(R.id.tv_name_way);
            check_select_way = itemView.findViewById(R.id.check_select_way);
        }
    }

    /**
     * Called on each checkbox change with the new state, the current code list and the row's name.
     */
    public interface CheckedCheckbox {
        void Check(boolean isSelected, ArrayList<Integer> ways, String name);
    }
}
