package com.melmetor.cbnradio.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.db.AlarmsDbItem;
import com.melmetor.cbnradio.models.db.CBNDatabase;

/**
 * This class will update the given alarm in the database in background.
 * The constructor initializes the CBNDatabase variable and converts the alarm.
 * doInBackground() will update alarm in db.
 */

class AlarmUpdateAsync extends AsyncTask<Void, Void, Boolean> {

    private CBNDatabase cbnDatabase;

    private AlarmsDbItem alarmsDBItem;

    /**
     * The database lookup and the alarm conversion run on the calling thread. Only the update
     * itself runs in the background.
     */
    AlarmUpdateAsync(Context mContext, Alarm mAlarm) {
        cbnDatabase = CBNDatabase.getDatabase(mContext);
        alarmsDBItem = Utilities.alarmToDb(mAlarm);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.d("time_alarm_off",alarmsDBItem.getAlarm());
        cbnDatabase.daoAlarmAccess().updateRecord(alarmsDBItem);
        // The result is always true. A failed update throws rather than returning false.
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean result) {

    }
}
