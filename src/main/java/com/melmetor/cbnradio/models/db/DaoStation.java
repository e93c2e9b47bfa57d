package com.melmetor.cbnradio.models.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melmetor.cbnradio.models.Station;

import java.util.List;

/**
 * The cached station list.
 */
@Dao
public interface DaoStation {

    /**
     * The list is fetched again on every visit of the home screen, so a station already cached is
     * replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMultipleListRecord(List<Station> stations);

    @Query("SELECT * FROM Station")
    LiveData<List<Station>> fetchAllData();
}
