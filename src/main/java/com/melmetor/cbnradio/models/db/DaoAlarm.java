/*
 * Declares the alarm row operations keyed by slNo: insert-or-replace, delete, update (single or
 * list), list newest first, and lookup by key.
 */
package com.melmetor.cbnradio.models.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DaoAlarm {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOnlySingleRecord(AlarmsDbItem alarmsDbItem);

    @Delete
    void deleteRecord(AlarmsDbItem alarmsDbItem);

    @Update
    void updateRecord(AlarmsDbItem alarmDbItem);

    @Update
    void updateRecords(List<AlarmsDbItem> alarmDbItems);

    @Query("SELECT * FROM AlarmsDbItem ORDER BY createdTime DESC")
    List<AlarmsDbItem> fetchAllData();

    /**
     * Returns null when no row has the given slNo.
     */
    @Query("SELECT * FROM AlarmsDbItem WHERE slNo =:slNo")
    AlarmsDbItem getSingleRecord(int slNo);

}
