/*
 * A Parcelable alarm, so it can travel inside intents and bundles. The Parcel constructor must
 * read the fields in exactly the order writeToParcel writes them. Booleans travel as single bytes,
 * and the day list as a generic list.
 */
package com.melmetor.cbnradio.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A saved alarm, stored as JSON in the AlarmsDbItem table. A repeating alarm rings on its
 * selected days (Calendar.SUNDAY to Calendar.SATURDAY); a one-shot alarm rings once at
 * ringingTime.
 */
public class Alarm implements Parcelable {

    /**
     * The Android framework uses CREATOR to rebuild alarms from a Parcel, including arrays of
     * them.
     */
    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    private int slNo;
    private int hour;
    private int minute;
    private long ringingTime;
    private boolean repeatOn;
    private boolean alarmOn;
    private ArrayList<Integer> selectedDays;

    public Alarm() {
    }

    /**
     * Reads mirror writeToParcel field by field; reordering either side without the other would
     * shift every later value.
     */
    protected Alarm(Parcel in) {
        slNo = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
        ringingTime = in.readLong();
        repeatOn = in.readByte() != 0;
        alarmOn = in.readByte() != 0;
        // readList fills an existing list, so one is created first; an alarm written with a null
        // list comes back with an empty one.
        selectedDays = new ArrayList<>();
        in.readList(selectedDays, Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(slNo);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeLong(ringingTime);
        dest.writeByte((byte) (repeatOn ? 1 : 0));
        dest.writeByte((byte) (alarmOn ? 1 : 0));
        dest.writeList(selectedDays);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    public int getSlNo() {
        return slNo;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public long getRingingTime() {
        return ringingTime;
    }

    public boolean isRepeatOn() {
        return repeatOn;
    }

    public boolean isAlarmOn() {
        return alarmOn;
    }

    public void setAlarmOn(boolean alarmOn) {
        this.alarmOn = alarmOn;
    }

    public ArrayList<Integer> getSelectedDays() {
        return selectedDays;
    }
}
