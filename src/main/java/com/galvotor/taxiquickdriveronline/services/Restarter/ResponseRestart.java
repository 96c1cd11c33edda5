/*
 * Restarts ResponseService whenever this receiver gets a broadcast, but only while stored info
 * holds a usable token and a status of "on".
 */
package com.galvotor.taxiquickdriveronline.services.Restarter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.services.ResponseService;

public class ResponseRestart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        InfoAction infoAction = new InfoAction(context);
        String Token = infoAction.GetInfo("token");
        String state = infoAction.GetInfo("status_state");

        // Rejects a null or blank token and the literal text "null" in any case; putting the
        // literal first makes the state check null-safe.
        if (Token != null && !Token.trim().isEmpty() && !"null".equalsIgnoreCase(Token.trim()) && "on".equalsIgnoreCase(state)) {
            Intent service = new Intent(context, ResponseService.class);

            // From Android O, a background start needs startForegroundService, and the service
            // must then call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, service);
            } else {
                context.startService(service);
            }
        }
    }
}
