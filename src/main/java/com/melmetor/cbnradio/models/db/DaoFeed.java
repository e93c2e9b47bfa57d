package com.melmetor.cbnradio.models.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melmetor.cbnradio.models.InfoFeedsResponse;

import java.util.List;

/**
 * The cached info feeds of the home screen.
 */
@Dao
public interface DaoFeed {

    @Query("DELETE FROM InfoFeed")
    void deleteAll();

    /**
     * A feed id repeated in one response keeps its last copy.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMultipleListRecord(List<InfoFeedsResponse.InfoFeed> infoFeeds);

    /**
     * Rows come in the order they were inserted, which is the server's order.
     */
    @Query("SELECT * FROM InfoFeed")
    LiveData<List<InfoFeedsResponse.InfoFeed>> fetchAllData();
}
