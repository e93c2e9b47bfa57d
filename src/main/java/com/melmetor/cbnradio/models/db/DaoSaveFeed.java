/*
 * Declares operations on saved feed rows, each tied to a user and an slNo, with id as the row key.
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
public interface DaoSaveFeed {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOnlySingleRecord(FeedsDbItem feedsDbItem);

    @Delete
    void deleteRecord(FeedsDbItem feedsDbItem);

    @Update
    void updateRecord(FeedsDbItem feedsDbItem);

    /**
     * Returns how many rows share this slNo and user. Because id is the key, duplicates can exist
     * and the count may exceed 1.
     */
    @Query("SELECT COUNT(*) FROM FeedsDbItem WHERE userId =:userName AND slNo=:slNo")
    int recordExists(int slNo, String userName);

    @Query("SELECT * FROM FeedsDbItem")
    List<FeedsDbItem> fetchAllData();

    @Query("SELECT * FROM FeedsDbItem WHERE userId =:userId")
    List<FeedsDbItem> fetchAllDataByUserId(String userId);

    /**
     * Removes every row matching both slNo and userId, including any duplicates.
     */
    @Query("DELETE FROM FeedsDbItem WHERE slNo =:slNo AND userId=:userId")
    void deleteRecordWithId(int slNo, String userId);

    @Query("DELETE FROM FeedsDbItem")
    void deleteAll();
}
