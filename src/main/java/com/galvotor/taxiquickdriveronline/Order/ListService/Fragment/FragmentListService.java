/*
 * Shows the service list that ApiService.GetListService returns, in a RecyclerView. onCreateView
 * binds the views through Cast and loads once through GetData. It then registers one receiver that
 * reloads on the "new_service", "finish_time_request" or "payment_status_update" broadcasts.
 * GetData requests only while the stored "status_state" equals "on", ignoring case. The reply or
 * error sets which of the search, refresh and no-data panels or the list shows. onStart and
 * onDestroy write the static NotificationCreate.show_notification flag.
 */
package com.galvotor.taxiquickdriveronline.Order.ListService.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.Action.NotificationCreate;
import com.galvotor.taxiquickdriveronline.Order.ApiService;
import com.galvotor.taxiquickdriveronline.Order.ListService.Adapter.AdapterListService;
import com.galvotor.taxiquickdriveronline.Order.ListService.DataModel.DataModelListService;
import com.galvotor.taxiquickdriveronline.R;

import java.util.List;

public class FragmentListService extends Fragment {
    View view;
    RecyclerView recyclerview_list_service;
    LinearLayout linear_search,linear_refresh;
    LinearLayout linear_no_data;
    TextView tv_no_message;
    Button btn_get_data;
    BroadcastReceiver broadcastReceiver;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_list_service,container,false);
        Cast();
        // The first load happens here. The receiver and the retry button are the later callers of
        // GetData.
        GetData();

        // A view made again from the back stack replaces the receiver of the one before it.
        if (broadcastReceiver != null) {
            requireContext().unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                GetData();
            }
        };
        // The receiver never reads the Intent, so each of the three actions causes the same full
        // reload of the list.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("new_service");
        intentFilter.addAction("finish_time_request");
        intentFilter.addAction("payment_status_update");
        // RECEIVER_NOT_EXPORTED means only this app's own broadcasts arrive. It stays registered
        // until onDestroy or until the next view replaces it.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
        return view;
    }


    /**
     * Has to run before GetData, since the panels and recycler that GetData updates are looked up
     * here.
     */
    void Cast(){
        recyclerview_list_service=view.findViewById(R.id.recyclerview_list_service);

        linear_search =view.findViewById(R.id.linear_search);
        linear_refresh =view.findViewById(R.id.linear_refresh);



        linear_no_data =view.findViewById(R.id.linear_no_data);

        btn_get_data =view.findViewById(R.id.btn_get_data);

        // Marks the request as pending by showing the search panel and hiding the refresh panel.
        // The callback clears the search panel once a result or error arrives.
        btn_get_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linear_search.setVisibility(View.VISIBLE);
                linear_refresh.setVisibility(View.GONE);
                GetData();
            }
        });
    }
    void GetData(){
        // Calling equalsIgnoreCase on the literal makes a null stored value fail the check
        // quietly. Any value but "on" in any case skips the request and shows the no-data panel.
        if (!("on".equalsIgnoreCase(new InfoAction(requireContext()).GetInfo("status_state")))) {

            linear_search.setVisibility(View.GONE);
            linear_refresh.setVisibility(View.GONE);
            linear_no_data.setVisibility(View.VISIBLE);
            return;
        }
        ApiService apiService=new ApiService(getContext(),null);
        apiService.GetListService(new ApiService.ListServices() {
            @Override
            public void Data(List<DataModelListService> dataModelListServices) {
                linear_search.setVisibility(View.GONE);
                linear_refresh.setVisibility(View.GONE);
                linear_no_data.setVisibility(View.GONE);
                recyclerview_list_service.setVisibility(View.VISIBLE);
                // An empty list clears the recycler and shows the no-data panel. Otherwise a new
                // adapter replaces the previous list.
                if(dataModelListServices.size()>0){

                    // Setting a fresh layout manager and adapter on each non-empty reply drops the
                    // old scroll position and shows the list from its top.
                    recyclerview_list_service.setLayoutManager(new LinearLayoutManager(getActivity()));

                    AdapterListService adapterListService=new AdapterListService(getActivity(),dataModelListServices);

                    recyclerview_list_service.setAdapter(adapterListService);
                }
                else{
                    recyclerview_list_service.setAdapter(null);
                    linear_no_data.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void Error(String type) {
                // The recycler is not hidden on error, so rows from an earlier successful load
                // remain visible under the refresh panel.
                linear_refresh.setVisibility(View.VISIBLE);

                linear_search.setVisibility(View.GONE);

                linear_no_data.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        // NotificationCreate.show_notification is shared with FragmentListPublicService. This
        // fragment writes "no" in onStart and "ok" here, so the last writer's value is the one
        // other readers see.
        NotificationCreate.show_notification="ok";
        if (broadcastReceiver != null) {

            // Undoes the registration made in onCreateView. Setting the field to null records that
            // nothing is registered any more.
            getActivity().unregisterReceiver(broadcastReceiver);
            broadcastReceiver=null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        NotificationCreate.show_notification="no";
        super.onStart();
    }
}
