/*
 * Screen that lists notifications fetched through ApiNotificationList and lets the user compose
 * and send a new message. onCreate sets the layout, then Cast finds the views and wires the
 * listeners, and only then GetData requests the list, since GetData and its callbacks use the API
 * object and the views that Cast sets. The fetch result switches visibility among a loading panel,
 * a refresh panel and the list, and an empty result shows a no-message text. A floating button
 * slides up a compose panel, and onBackPressed slides it down before it allows normal back
 * navigation.
 */
package com.galvotor.taxiquickdriveronline.main.NotificationList;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galvotor.taxiquickdriveronline.Action.ActionClass;
import com.galvotor.taxiquickdriveronline.R;

import java.util.List;

public class NotificationListActivity extends AppCompatActivity {

    /**
     * Created once in Cast and shared by GetData and SendNewMessage.
     */
    ApiNotificationList apiNotificationList;
    Toolbar toolbar;
    RecyclerView recyclerview_notification_list;
    LinearLayout linear_search,linear_refresh,linear_send_message;
    Button btn_get_data;
    TextView tv_no_message,tv_btn_send_message;
    RelativeLayout rel_show_message;
    FloatingActionButton floating_send_message;

    TextView Tv_title;
    ImageView Im_close;

    EditText Et_text_message;
    CardView btn_send_message;

    /**
     * Replaced by a new adapter on every fetch that returns a non-empty list.
     */
    AdapterNotificationList adapterNotificationList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        Cast();
        GetData();
    }

    void Cast(){
        toolbar=findViewById(R.id.toolbar);
        rel_show_message=findViewById(R.id.rel_show_message);
        floating_send_message=findViewById(R.id.floating_send_message);
        linear_send_message=findViewById(R.id.linear_send_message);

        Tv_title=findViewById(R.id.Tv_title);
        Tv_title.setText("لیست پیام\u200cها");
        Im_close=findViewById(R.id.Im_close);
        Et_text_message=findViewById(R.id.Et_text_message);
        btn_send_message=findViewById(R.id.btn_send_message);
        tv_btn_send_message=findViewById(R.id.tv_btn_send_message);

        Im_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This goes through the overridden onBackPressed, so the close icon first closes
                // an open compose panel instead of leaving the screen.
                onBackPressed();
            }
        });


        apiNotificationList=new ApiNotificationList(this);
        recyclerview_notification_list=findViewById(R.id.recyclerview_notification_list);
        linear_search=findViewById(R.id.linear_search);
        linear_refresh=findViewById(R.id.linear_refresh);
        btn_get_data=findViewById(R.id.btn_get_data);

        // Retry path: shows the loading panel, hides the refresh panel, then requests the list
        // again.
        btn_get_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linear_search.setVisibility(View.VISIBLE);
                linear_refresh.setVisibility(View.GONE);
                GetData();
            }
        });


        // Hides the toolbar and list area and animates the compose panel in with R.anim.up;
        // onBackPressed reverses these steps.
        floating_send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.setVisibility(View.GONE);
                rel_show_message.setVisibility(View.GONE);
                Animation up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up);
                linear_send_message.startAnimation(up);
                linear_send_message.setVisibility(View.VISIBLE);
            }
        });


        btn_send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendNewMessage();
            }
        });

    }

    /**
     * The List callback handles a successful fetch and error handles a failure, and both hide the
     * loading panel.
     */
    void GetData(){
        apiNotificationList.GetListNotification(new ApiNotificationList.ResponseList() {
            @Override
            public void List(List<DataModelNotificationList> dataModelNotificationLists) {
                linear_search.setVisibility(View.GONE);
                linear_refresh.setVisibility(View.GONE);
                recyclerview_notification_list.setVisibility(View.VISIBLE);
                // Only a non-empty list gets a layout manager and adapter. With zero items the
                // RecyclerView is still made visible but stays empty, and the no-message text
                // appears.
                if (dataModelNotificationLists.size()>0){
                    recyclerview_notification_list.setLayoutManager(new LinearLayoutManager(NotificationListActivity.this));
                    adapterNotificationList=new AdapterNotificationList(NotificationListActivity.this,dataModelNotificationLists);
                    recyclerview_notification_list.setAdapter(adapterNotificationList);
                }else {
                    // tv_no_message is looked up here rather than in Cast, so the field stays null
                    // until an empty result arrives.
                    tv_no_message=findViewById(R.id.tv_no_message);
                    tv_no_message.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void error() {
                // Shows the refresh panel, whose button calls GetData again.
                linear_refresh.setVisibility(View.VISIBLE);
                linear_search.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the compose panel is open, back closes it with R.anim.down and restores the
        // toolbar and list instead of finishing the activity.
        if (linear_send_message.getVisibility()==View.VISIBLE){
            Animation down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down);
            linear_send_message.startAnimation(down);
            linear_send_message.setVisibility(View.GONE);

            toolbar.setVisibility(View.VISIBLE);
            rel_show_message.setVisibility(View.VISIBLE);
        }else {
            super.onBackPressed();
        }
    }

    void SendNewMessage(){
        // The label switches to its sending text before validation, so the empty branch must set
        // it back.
        tv_btn_send_message.setText("در حال ارسال پیام...");
        String text_message=Et_text_message.getText().toString();
        // Only an exact empty string is rejected, so whitespace-only input such as "  " is still
        // sent.
        if (text_message.isEmpty()){
            tv_btn_send_message.setText("ارسال پیام");
            ActionClass.CustomToast(NotificationListActivity.this,"لطفا متن مورد نظر را یادداشت کنید");
        }else {
            apiNotificationList.SendMessage(text_message, new ApiNotificationList.BackSendMessage() {
                @Override
                public void backData(String Result) {
                    // Both branches reset the button label. The typed text is not cleared and the
                    // compose panel stays open either way.
                    if (Result.equals("success")){
                        tv_btn_send_message.setText("ارسال پیام");
                        ActionClass.CustomToast(getApplicationContext(),"پیغام شما با موفقیت ارسال شد");
                    }else {
                        tv_btn_send_message.setText("ارسال پیام");
                        ActionClass.CustomToast(getApplicationContext(),"خطا در ثبت اطلاعات بار دیگر تلاش فرمایید");
                    }
                }
            });
        }

    }

}
