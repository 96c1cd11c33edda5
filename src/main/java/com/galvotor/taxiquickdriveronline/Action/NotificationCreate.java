package com.galvotor.taxiquickdriveronline.Action;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.galvotor.taxiquickdriveronline.R;

import org.json.JSONObject;

/**
 * Builds and posts one notification per event type, choosing icon, layout, text and tap target by
 * type.
 */
public class NotificationCreate {
    Context context;
    public NotificationCreate(Context context){
        this.context=context;
    }

    // Shared notification state flags.
    public static String show_notification="ok";
    public static String service_list="no";
    public static String service_public_list="no";

    // Set "i" value to use this for distributing notifications.
    // Each notification has a specific ID.
    int i=0;
    /**
     * data is read only for "message", where data[0] must be non-null.
     */
    public void Create(String type, JSONObject service_info, String[] data){

        NotificationManager notificationManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Set small icon
        String channelId="TaxiQuickDriver";
        // The channel created below takes this same ID; without it the notification is not shown
        // on Android O and above.
        NotificationCompat.Builder builder=new NotificationCompat.Builder(context,channelId).setAutoCancel(true);
        if(type.equals("service")||type.equals("public_service")){
            builder.setSmallIcon(R.drawable.ic_new_service);
        }else{
            builder.setSmallIcon(R.drawable.ic_notification);
        }
        builder.setColor(Color.RED);

        RemoteViews remoteViews=null;
        // Display a notification for new service when it arrives.
        if(type.equals("service")){
            remoteViews=new RemoteViews(context.getPackageName(),R.layout.service_notifi);
            remoteViews.setTextViewText(R.id.title,"سرویس جدید");
            remoteViews.setTextViewText(R.id.content,"سرویس جدید در TaxiQuick برای شما در دسترس است.");
        }
        // Display a notification for new public service.
        if (type.equals("public_service")) {
            remoteViews=new RemoteViews(context.getPackageName(),R.layout.service_notifi);
            remoteViews.setTextViewText(R.id.title,"فاقد راننده");
            remoteViews.setTextViewText(R.id.content,"سرویس جدید در شعاع شما در دسترس است.");
        }
        // Notifications for cancel service.
        if(type.equals("cancel_service")){
            remoteViews=new RemoteViews(context.getPackageName(),R.layout.message_notifi);
            remoteViews.setTextViewText(R.id.title,"کنسلی");
            remoteViews.setTextViewText(R.id.content,"سرویس توسط مسافر لغو شد.");
        }
        // Notifications for end service.
        if(type.equals("finish_service")){
            remoteViews=new RemoteViews(context.getPackageName(),R.layout.message_notifi);
            remoteViews.setTextViewText(R.id.title,"پایان سرویس");
            remoteViews.setTextViewText(R.id.content,"سرویس توسط سرور TaxiQuick به پایان رسید.");
        }
        // Notifications for online payment.
        if(type.equals("payment_paid")){
            remoteViews=new RemoteViews(context.getPackageName(),R.layout.message_notifi);
            remoteViews.setTextViewText(R.id.title,"پرداخت آنلاین");
            remoteViews.setTextViewText(R.id.content,"پرداخت آنلاین سرویس با موفقیت انجام شد.");
        }
        // Notifications for a new message.
        if(type.equals("message")){
            remoteViews=new RemoteViews(context.getPackageName(),R.layout.message_notifi);
            remoteViews.setTextViewText(R.id.title,"پیغام");

            // Every escaped line break (a backslash then "n") in data[0] becomes a space, and the
            // result is written back into the caller's array.
            data[0]=data[0].replace("\\n"," ");
            remoteViews.setTextViewText(R.id.content,data[0]);
        }
        // Notifications for a finish-time request of an ekhtiar service.
        if(type.equals("finish_time_request")){
            remoteViews=new RemoteViews(context.getPackageName(),R.layout.message_notifi);
            remoteViews.setTextViewText(R.id.title,"تأیید پایان سرویس");
            remoteViews.setTextViewText(R.id.content,"مسافر زمان پایان و مبلغ سرویس در اختیار را برای تأیید شما ارسال کرد.");
        }
        builder.setCustomContentView(remoteViews);




        // Create the notification channel on Android O and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = "TaxiQuickDriver notification";
            String channelDescription = "TaxiQuickDriver notification channel";

            final int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableVibration(true);
            notificationChannel.enableLights(true);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        Class<?> myClass=null;

        // Targets are looked up by class name string, so renaming or moving those activities
        // leaves myClass null, and then, as for an unknown type, nothing is posted.
        try {
            if(type.equals("service")){
                myClass=Class.forName("com.galvotor.taxiquickdriveronline.Order.ServiceActivity");
            }
            if(type.equals("public_service")){
                myClass=Class.forName("com.galvotor.taxiquickdriveronline.Order.ListService.ListServiceActivity");
            }
            if(type.equals("cancel_service")){
                myClass=Class.forName("com.galvotor.taxiquickdriveronline.main.MainActivity");
            }
            if(type.equals("finish_service")){
                myClass=Class.forName("com.galvotor.taxiquickdriveronline.main.MainActivity");
            }
            if(type.equals("message")){
                myClass=Class.forName("com.galvotor.taxiquickdriveronline.main.NotificationList.NotificationListActivity");
            }
            if(type.equals("finish_time_request")){
                myClass=Class.forName("com.galvotor.taxiquickdriveronline.Order.ListService.ListServiceActivity");
            }
            if(type.equals("payment_paid")){
                myClass=Class.forName("com.galvotor.taxiquickdriveronline.main.MainActivity");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if(myClass==null){
            return;
        }
        Intent intent=new Intent(context,myClass);
        // ServiceActivity shows the offer from the new_service payload.
        if(type.equals("service")&&service_info!=null){
            intent.putExtra("service_info",service_info.toString());
        }
        // Notifications that open the same activity share this PendingIntent, because request code
        // 0 is always used and the intents differ only by component.
        PendingIntent pendingIntent=PendingIntent.getActivity(context,0,intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        // Incremented before notify(), so IDs start at 1.
        i++;
        notificationManager.notify(i,builder.build());
    }
}
