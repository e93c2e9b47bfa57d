package com.melmetor.cbnradio.models.db;

import androidx.room.RoomDatabase;

/**
 * Room implementation of DaoFavorite, which declares no queries.
 */
public final class DaoFavorite_Impl implements DaoFavorite {
  private final RoomDatabase __db;

  public DaoFavorite_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}
