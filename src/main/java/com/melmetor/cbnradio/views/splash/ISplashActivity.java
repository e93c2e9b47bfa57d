/*
 * Callbacks that carry the splash controller's results back: the fetched alarms, the alarms
 * updated, and the update check's answer.
 */
package com.melmetor.cbnradio.views.splash;

import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.UpdateCheckResponse;

import java.util.List;

/**
 * Results of the splash work.
 */
interface ISplashActivity {
    void alarmsFetched(List<Alarm> alarms);

    void alarmsUpdated();

    void updateChecked(UpdateCheckResponse updateCheckResponse);
}
