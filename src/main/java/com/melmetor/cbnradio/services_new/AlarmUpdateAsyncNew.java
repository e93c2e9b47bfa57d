/*
 * Saves an edited alarm to the app's database off the main thread. The constructor converts the
 * Alarm into its database row, and doInBackground logs that row's alarm text and updates the
 * stored record through the alarm DAO.
 */
package com.melmetor.cbnradio.services_new;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.db.AlarmsDbItem;
import com.melmetor.cbnradio.models.db.CBNDatabase;

class AlarmUpdateAsyncNew extends AsyncTask<Void, Void, Boolean> {
    private CBNDatabase cbnDatabase;
    private AlarmsDbItem alarmsDBItem;

    public AlarmUpdateAsyncNew(Context context, Alarm alarm) {
        cbnDatabase = CBNDatabase.getDatabase(context);
        // The conversion runs on the calling thread when the task is created, so later changes to
        // the Alarm object do not reach the saved row.
        alarmsDBItem = Utilities.alarmToDb( alarm);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(final Void... params) {

        Log.d("time_alarm_off",alarmsDBItem.getAlarm());
        cbnDatabase.daoAlarmAccess()
                .updateRecord(alarmsDBItem);


        // True is returned whenever the update call returns, and onPostExecute ignores the result.
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
    }

}
