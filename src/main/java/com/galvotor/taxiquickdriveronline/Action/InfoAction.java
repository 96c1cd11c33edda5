/*
 * Keeps the driver's session data in one private SharedPreferences file and wipes it on logout.
 * Setters write values under fixed keys through an editor on the preferences opened in the
 * constructor, GetInfo reads strings back, and ExitApp clears everything and restarts the app.
 */
package com.galvotor.taxiquickdriveronline.Action;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Map;

public class InfoAction {

    Context context;
    /**
     * Name of the preferences file; every instance opens this same file, so values written through
     * one InfoAction are visible to all others.
     */
    String  name_ShP="TaxiQuickDriverOnline";
    SharedPreferences sharedPreferences;

    public InfoAction(Context context){
        this.context=context;
        sharedPreferences=context.getSharedPreferences(name_ShP, Context.MODE_PRIVATE);
    }

    public boolean SetInfo(String token, String name, int inventory, String car_name, String name_office, String type, String code_driver){
        SharedPreferences.Editor editor;
        editor=sharedPreferences.edit();
        editor.putString("token",token);
        editor.putString("name",name);
        editor.putInt("inventory",inventory);
        editor.putString("car_name",car_name);
        editor.putString("name_office",name_office);
        editor.putString("type",type);
        // A null code_driver is stored as an empty string, so later reads return "" rather than
        // the default "null".
        editor.putString("code_driver",code_driver==null ? "" : code_driver);
        editor.apply();

        return true;
    }
    public String GetInfo(String name){
        sharedPreferences=context.getSharedPreferences(name_ShP, Context.MODE_PRIVATE);
        // A missing key yields the literal text "null", which callers compare against to tell that
        // no driver is logged in.
        return sharedPreferences.getString(name,"null");
    }
    public boolean SetCountNoti(int count){
        SharedPreferences.Editor editor;
        editor=sharedPreferences.edit();
        editor.putInt("noti_count",count);
        editor.apply();
        return true;
    }

    public boolean SetStatusState(String status){
        SharedPreferences.Editor editor;
        editor=sharedPreferences.edit();
        editor.putString("status_state",status);
        editor.apply();
        return true;
    }

    public void SetValue(String[] key,String[] name){
        SharedPreferences.Editor editor;
        editor=sharedPreferences.edit();

        // key and name are paired by index, so name needs at least key.length entries or an
        // ArrayIndexOutOfBoundsException is thrown.
        for(int j=0; j < key.length; j++) {
            editor.putString(key[j],name[j]);
            editor.apply();
        }

    }
    public void SetValue(String key, String name){
        SharedPreferences.Editor editor;
        editor=sharedPreferences.edit();

        editor.putString(key,name);
        editor.apply();

    }

    public void setValues(Map<String, String> data){
        SharedPreferences.Editor editor;
        editor=sharedPreferences.edit();

        for (Map.Entry<String, String> entry : data.entrySet()){
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public void ExitApp(){
        SharedPreferences.Editor editor;
        editor=sharedPreferences.edit();
        // commit writes synchronously, so the cleared data reaches disk before System.exit ends
        // the process below.
        editor.clear().commit();


        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        int mPendingIntentId = 0;
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm fires one millisecond later and reopens the launch activity in a new process,
        // which gives a restart after the exit.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1, mPendingIntent);
        System.exit(2);
    }
}
