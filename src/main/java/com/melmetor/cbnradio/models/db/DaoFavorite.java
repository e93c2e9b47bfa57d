package com.melmetor.cbnradio.models.db;

import androidx.room.Dao;

/**
 * Access to the FavoriteDbItem table, which nothing reads or writes yet.
 */
@Dao
public interface DaoFavorite {
}
