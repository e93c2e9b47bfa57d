/*
 * Backs the splash screen with two jobs: asking the server whether an update is needed, and
 * putting stored alarms back into AlarmManager. checkForUpdates sends a GET through Service with
 * this controller as the callback, so the reply arrives in onSuccess or onError and is passed on
 * to the view. fetchAlarms loads and decodes saved alarms on a pool thread and hands them to the
 * activity's alarmsFetched, which calls updateAlarms. That method schedules each active alarm,
 * switches off expired one-shot alarms, and saves the whole list in a second task that ends by
 * calling alarmsUpdated. Both tasks cast the view to ISplashActivity, so the view must implement
 * it.
 */
package com.melmetor.cbnradio.views.splash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.volley.Request;
import com.melmetor.cbnradio.components.AlarmBroadcastReceiver;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.UpdateCheckResponse;
import com.melmetor.cbnradio.models.db.AlarmsDbItem;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class SplashController extends BaseController implements ISplashController, CBNKeys {
    private final Context context;
    private final IBaseView view;


    SplashController(IBaseView view, Context context) {
        super(view, context);
        this.context = context;
        this.view = view;

    }

    @Override
    public void onSuccess(String response) throws JSONException {
        // Gson maps the response body onto UpdateCheckResponse, and the cast requires the view to
        // be a SplashActivity.
        UpdateCheckResponse updateCheckResponse = new Gson().fromJson(response, UpdateCheckResponse.class);
        ((SplashActivity) getView()).updateChecked(updateCheckResponse);
    }

    @Override
    public void onError(com.melmetor.cbnradio.models.Error error) {
        getView().onError(error.getMessage());
    }

    @Override
    public void fetchAlarms() {
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        new AlarmFetchAsync(context, view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void updateAlarms(List<Alarm> alarms) {
        // Taken once so that every alarm in the batch is compared against the same current time.
        long currentTime=System.currentTimeMillis();
        List<AlarmsDbItem> alarmsDbItems=new ArrayList<>();
        Alarm alarm;
        for(int i=0;i<alarms.size();i++){
            alarm=alarms.get(i);

            Log.d("time_alarm", Utilities.getDate(currentTime, "dd/MM/yyyy hh:mm:ss.SSS")+","+Utilities.getDate(alarm.getRingingTime(), "dd/MM/yyyy hh:mm:ss.SSS"));
            // Repeating alarms that are on go to setAlarmManager; alarms that are off are neither
            // scheduled nor cancelled here, but they are still saved.
            if(alarm.isRepeatOn()&&alarm.isAlarmOn()){
                setAlarmManager(alarm);
            }
            // One-shot alarms whose time has passed are switched off
            if (!alarm.isRepeatOn()&&alarm.isAlarmOn()) {
                // Example: a one-shot alarm due at 07:00 today, checked at 09:00, is turned off
                // and saved as off; one due at 18:00 is scheduled.
                if (alarm.getRingingTime() < currentTime) {
                    alarm.setAlarmOn(false);
                } else {
                    setAlarmManager(alarm);
                }
            }
            // Every alarm, changed or not, is converted and added, so the save covers the whole
            // list; an empty list still ends in alarmsUpdated.
            alarmsDbItems.add(Utilities.alarmToDb(alarm));
        }
        // Saving runs off the main thread, and the task's onPostExecute signals the activity.
        new AlarmEditAsync(context,this.view,alarmsDbItems).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void checkForUpdates() {
        try {
            String url = "/Feeds/radio/app_version.aspx?app=superbookradio&platform=android";
            Service service = new Service(context);
            int androidversion = Build.VERSION.SDK_INT;
            Uri.Builder builtUri = Uri.parse(url).buildUpon();

            // The query carries the build number, the app version and the device's API level;
            // Uri.Builder encodes each value.
            builtUri.appendQueryParameter("build", Integer.toString(118));
            builtUri.appendQueryParameter("version", "2.19");
            builtUri.appendQueryParameter("os", Integer.toString(androidversion));

            // "{}" is passed as the body of the GET request, and this controller receives the
            // result.
            service.execute(builtUri.build().toString(), Request.Method.GET, "{}", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request codes are the alarm's number followed by a day digit from 1 to 7, read as an int, so
     * number 12 gives 121 through 127. PendingIntent matching ignores extras, so a bare intent to
     * the same receiver with the same code finds and cancels each entry.
     */
    private void cancelAlarm(Alarm alarm, int id) {
        for (int i = 1; i < 8; i++) {
            String timeId = "" + id + i;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Bundle stationBundle = new Bundle();
            stationBundle.putParcelable("ALARM", alarm);
            Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(timeId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    private long setAlarmManager(Alarm alarm) {
        Calendar calendar = Calendar.getInstance();
        // Clearing all seven slots first means a reschedule leaves no stale day behind, for
        // example after a day is removed from the selection.
        cancelAlarm(alarm, alarm.getSlNo());
        if (alarm.isAlarmOn()) {
            if (!alarm.isRepeatOn()) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Bundle stationBundle = new Bundle();
                stationBundle.putParcelable("ALARM", alarm);
                Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
                if (alarmManager != null) {
                    // A one-shot alarm uses the day-1 code, which is one of the slots cancelAlarm
                    // clears.
                    String timeId = "" + alarm.getSlNo() + 1;
                    intent.putExtra("STATION_BUNDLE", stationBundle);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(timeId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Only the hour and minute come from the alarm, applied to today's date.
                    // Example: 07:30 checked at 08:00 becomes 07:30 tomorrow.
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
                    calendar.set(Calendar.MINUTE, alarm.getMinute());
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    // If today's hour and minute have already passed, the alarm moves to tomorrow.
                    if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                        calendar.setTimeInMillis(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
                    }
                    // From API 23, setExactAndAllowWhileIdle lets the alarm fire even while the
                    // device is idle.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    } else {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    }
                }
            } else {
                // Days follow Calendar numbering, Sunday = 1 to Saturday = 7, and only days in
                // getSelectedDays get an entry.
                for (int i = 1; i < 8; i++) {
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Bundle stationBundle = new Bundle();
                    stationBundle.putParcelable("ALARM", alarm);
                    Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
                    if (alarmManager != null && alarm.getSelectedDays() != null && alarm.getSelectedDays().contains(i)) {
                        intent.putExtra("STATION_BUNDLE", stationBundle);
                        String timeId = "" + alarm.getSlNo() + i;
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(timeId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        // Setting the day can land earlier in the current week. The check below
                        // pushes such times forward by a week.
                        calendar.set(Calendar.DAY_OF_WEEK, i);
                        calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
                        calendar.set(Calendar.MINUTE, alarm.getMinute());
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        // Example: Monday (2) at 06:00, set on a Wednesday, first resolves to this
                        // week's Monday; that time has passed, so it moves to next Monday.
                        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                            calendar.setTimeInMillis(calendar.getTimeInMillis() + DateUtils.WEEK_IN_MILLIS);
                        }
                        // From API 23 each selected day gets a single exact, idle-allowed alarm;
                        // below that, setRepeating fires it every week.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                        } else {
                            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), DateUtils.WEEK_IN_MILLIS, pendingIntent);
                        }
                    }

                }
            }
        }
        // Returns the last time the calendar was set to, or about the moment of the call when
        // nothing was scheduled; updateAlarms ignores it.
        return calendar.getTimeInMillis();
    }

    /**
     * Writes the given rows through updateRecords on a background thread, then reports back on the
     * main thread.
     */
    static class AlarmEditAsync extends AsyncTask<Void, Void, Boolean> {

        private IBaseView iBaseView;
        private CBNDatabase cbnDatabase;
        private List<AlarmsDbItem> alarmsDbItems;

        private AlarmEditAsync(Context context, IBaseView iBaseView,List<AlarmsDbItem> alarmsDbItems) {
            this.iBaseView = iBaseView;
            cbnDatabase = CBNDatabase.getDatabase(context);
            this.alarmsDbItems=alarmsDbItems;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            cbnDatabase.daoAlarmAccess().updateRecords(alarmsDbItems);
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            ((ISplashActivity) iBaseView).alarmsUpdated();
        }
    }

    /**
     * Reads every stored alarm row and decodes it into an Alarm on a background thread; the filled
     * list reaches alarmsFetched on the main thread. An empty table yields an empty list.
     */
    static class AlarmFetchAsync extends AsyncTask<Void, Void, Boolean> {

        private IBaseView iBaseView;
        private CBNDatabase cbnDatabase;
        List<Alarm> alarms;

        private AlarmFetchAsync(Context context, IBaseView iBaseView) {
            this.iBaseView = iBaseView;
            cbnDatabase = CBNDatabase.getDatabase(context);
            alarms = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Gson gson=new Gson();

            List<AlarmsDbItem> alarmsDbItems = cbnDatabase.daoAlarmAccess().fetchAllData();
            Alarm alarm;
            for(int i=0;i<alarmsDbItems.size();i++){

                Log.d("time_alarm_splash", alarmsDbItems.get(i).getAlarm());
                // Each row holds the alarm as a JSON string, which Gson maps back into an Alarm.
                alarm=gson.fromJson(alarmsDbItems.get(i).getAlarm(), Alarm.class);

                alarms.add(alarm);
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            ((ISplashActivity) iBaseView).alarmsFetched(alarms);
        }
    }

}
