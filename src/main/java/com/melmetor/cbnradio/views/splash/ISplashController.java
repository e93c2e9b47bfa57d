package com.melmetor.cbnradio.views.splash;

import com.melmetor.cbnradio.models.Alarm;

import java.util.List;

/**
 * The splash work: the update check, then reading and rescheduling the saved alarms.
 */
interface ISplashController {
    void fetchAlarms();

    void updateAlarms(List<Alarm> alarms);

    void checkForUpdates();
}
