/*
 * Plain holder for one alarm row: a serial number, the alarm as a string and a creation time as a
 * long, each with a getter and setter.
 */
package com.melmetor.cbnradio.models.db;

public class AlarmsDbItem {

    public int getSlNo() {
        return slNo;
    }

    public void setSlNo(int slNo) {
        this.slNo = slNo;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    private int slNo;

    private String alarm;

    private long createdTime;
}
