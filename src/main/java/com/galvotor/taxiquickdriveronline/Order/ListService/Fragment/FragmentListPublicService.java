/*
 * Shows the public service list that ApiService.GetListPublicService returns, in a RecyclerView.
 * onCreateView binds the views through Cast, loads once through GetData, and registers a receiver
 * so that each "new_service_public" broadcast triggers a reload. GetData sends a request only when
 * the stored "status_state" is "on". The reply or error then decides which of the search, refresh
 * and no-data panels or the list is visible. onStart and onDestroy write the static
 * NotificationCreate.show_notification flag.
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
import com.galvotor.taxiquickdriveronline.Order.ListService.Adapter.AdapterListPublicService;
import com.galvotor.taxiquickdriveronline.Order.ListService.DataModel.DataModelListService;
import com.galvotor.taxiquickdriveronline.R;

import java.util.List;

public class FragmentListPublicService extends Fragment {
    View view;
    RecyclerView recyclerview_list_public_service;
    LinearLayout linear_search,linear_refresh;
    LinearLayout linear_no_data;
    TextView tv_no_message;
    Button btn_get_data;
    BroadcastReceiver broadcastReceiver;
    boolean show_notification=false;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_list_public_service,container,false);
        Cast();
        // Loads once while the view is built. Later loads come from the receiver below and from
        // the retry button.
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
        // RECEIVER_NOT_EXPORTED means only broadcasts sent from inside this app reach the
        // receiver. It stays registered until onDestroy or until the next view replaces it.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, new IntentFilter("new_service_public"),ContextCompat.RECEIVER_NOT_EXPORTED);

        return view;
    }

    /**
     * Must run before GetData, because GetData and its callbacks use the views found here. Before
     * Cast they are null.
     */
    void Cast(){
        recyclerview_list_public_service =view.findViewById(R.id.recyclerview_list_public_service);

        linear_search =view.findViewById(R.id.linear_search);
        linear_refresh =view.findViewById(R.id.linear_refresh);



        linear_no_data =view.findViewById(R.id.linear_no_data);

        btn_get_data =view.findViewById(R.id.btn_get_data);

        // Shows the search panel and hides the refresh panel before the request goes out. The Data
        // or Error callback hides the search panel again.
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
        // The literal is the receiver of equalsIgnoreCase, so a null stored value counts as not
        // "on" instead of throwing. For example, "ON" passes, but "off" or null sends no request
        // and shows only the no-data panel.
        if (!("on".equalsIgnoreCase(new InfoAction(requireContext()).GetInfo("status_state")))) {

            linear_search.setVisibility(View.GONE);
            linear_refresh.setVisibility(View.GONE);
            linear_no_data.setVisibility(View.VISIBLE);
            return;
        }
        ApiService apiService=new ApiService(getContext(),null);
        apiService.GetListPublicService(new ApiService.ListPublicServices() {
            @Override
            public void Data(List<DataModelListService> dataModelListServices) {
                // Every reply first hides all three panels and shows the recycler. The size check
                // below then decides whether the no-data panel comes back.
                linear_search.setVisibility(View.GONE);
                linear_refresh.setVisibility(View.GONE);
                linear_no_data.setVisibility(View.GONE);
                recyclerview_list_public_service.setVisibility(View.VISIBLE);
                // An empty list clears the recycler and shows the no-data panel. A non-empty list
                // builds a new adapter and replaces the previous list.
                if(dataModelListServices.size()>0){

                    // A new layout manager and adapter are set on every non-empty reply, so the
                    // list starts again from its first item.
                    recyclerview_list_public_service.setLayoutManager(new LinearLayoutManager(getActivity()));

                    AdapterListPublicService adapterListPublicService=new AdapterListPublicService(getActivity(),dataModelListServices);

                    recyclerview_list_public_service.setAdapter(adapterListPublicService);
                }
                else{
                    recyclerview_list_public_service.setAdapter(null);
                    linear_no_data.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void Error(String type) {
                // Only the refresh panel becomes visible here. The recycler's visibility is left
                // as it was, so a list from an earlier successful load stays on screen.
                linear_refresh.setVisibility(View.VISIBLE);

                linear_search.setVisibility(View.GONE);

                linear_no_data.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        // show_notification is a static that FragmentListService also writes. This fragment sets
        // "no" in onStart and "ok" here, so other readers see whichever fragment wrote last.
        NotificationCreate.show_notification="ok";
        if (broadcastReceiver != null) {

            // Pairs with the registration in onCreateView. Clearing the field records that no
            // receiver is held.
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
