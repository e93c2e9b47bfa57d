package com.melmetor.cbnradio.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.services_new.AudioPlayerService;

/**
 * Receives the alarms that the splash schedules and has the player service ring them.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle stationBundle = intent.getBundleExtra("STATION_BUNDLE");
        if (stationBundle == null) {
            return;
        }
        stationBundle.setClassLoader(Alarm.class.getClassLoader());
        Alarm alarm = stationBundle.getParcelable("ALARM");
        Intent serviceIntent = new Intent(context, AudioPlayerService.class);
        serviceIntent.setAction(AudioPlayerService.ACTION_ALARM);
        serviceIntent.putExtra("ALARM", alarm);
        // The service goes to the foreground with the alarm notification at once.
        ContextCompat.startForegroundService(context, serviceIntent);
    }
}
