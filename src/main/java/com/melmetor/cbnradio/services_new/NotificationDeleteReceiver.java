package com.melmetor.cbnradio.services_new;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A removed player notification stops the player, as the notification's own dismiss action does.
 */
public class NotificationDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, AudioPlayerService.class).setAction(AudioPlayerService.ACTION_DISMISS));
    }
}
