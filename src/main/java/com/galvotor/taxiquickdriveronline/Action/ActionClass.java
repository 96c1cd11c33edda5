package com.galvotor.taxiquickdriveronline.Action;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Small helpers shared by the screens: Persian digits, thousands grouping, toasts and device state.
 */
public class ActionClass {

    /**
     * Replaces each Latin digit with its Persian form; every other character is kept.
     */
    public static String SetNumberFa(String text) {
        if (text == null) return "";
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            builder.append(c >= '0' && c <= '9' ? (char) ('۰' + (c - '0')) : c);
        }
        return builder.toString();
    }

    /**
     * Groups a whole number's digits by thousands with commas: "1250000" gives "1,250,000". Text
     * that is not a whole number is returned as it is.
     */
    public static String GetformatInteger(String number) {
        try {
            long value = Long.parseLong(number.trim());
            return new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
        } catch (Exception e) {
            return number;
        }
    }

    public static void CustomToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean internetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean Check_GPS(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static int getBatteryPercentage(Context context) {
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return manager == null ? 0 : manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
