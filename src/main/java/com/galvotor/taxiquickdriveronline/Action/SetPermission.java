/*
 * Checks a runtime permission and, if it is not granted, asks for it from the Activity passed in
 * as context.
 */
package com.galvotor.taxiquickdriveronline.Action;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class SetPermission {
    public static boolean CheckPermission(Context context, String permission){
        if (ActivityCompat.checkSelfPermission(context, permission) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            // The answer arrives later in that Activity's onRequestPermissionsResult with request
            // code 101; false means denied or still pending.
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 101);
            return false;
        }else{
            return true;
        }
    }
}
