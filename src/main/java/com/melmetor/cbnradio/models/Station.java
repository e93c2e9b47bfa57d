/*
 * Holds one radio station and carries it between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must handle the fields in the same order: 13 strings, then two
 * booleans as bytes. CREATOR is how Android rebuilds a Station from a Parcel. DaoStation_Impl
 * stores 12 of these fields in the Station table. The current song, the current artist and the ad
 * flag are set by AudioPlayerService.songsFetched while a station plays.
 */
package com.melmetor.cbnradio.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A radio station as the station list sends it and the Station table caches it. The current song,
 * its artist and the ad flag come from the station's metadata while it plays; they have no column.
 */
public class Station implements Parcelable {

    /**
     * Android's Parcelable contract looks up this static field by name to rebuild instances, so it
     * must stay public, static and named CREATOR.
     */
    public static final Creator<Station> CREATOR = new Creator<Station>() {
        @Override
        public Station createFromParcel(Parcel in) {
            return new Station(in);
        }

        @Override
        public Station[] newArray(int size) {
            // Returns an array of the requested size in which every slot is null; the Parcel code
            // fills it.
            return new Station[size];
        }
    };
    private String stationId;
    private String stationName;
    private String stationDescription;
    private String stationLogo;
    private String station16x9Image;
    private String station4x3Image;
    private String stationAlbumArt;
    private String stationPrimaryStream;
    private String stationBackupStream;
    private String stationMetadataUrl;
    private String sOnDemandStationID;
    /**
     * Title of the newest song from the metadata link, written by AudioPlayerService.songsFetched;
     * it has no column, so a Station read back from the table has it null.
     */
    private String sCurrentSong;
    private String sCurrentArtist;
    /**
     * Stored in the table as an integer, 1 for true and 0 for false.
     */
    private boolean isFavorite;
    /**
     * True while the newest song's artist is the ad-break string; songsFetched reads the old value
     * to spot the moment a break begins.
     */
    private boolean playingAd;

    public Station() {
    }

    /**
     * Reads must keep the exact order of writeToParcel, because a Parcel has no field names; a
     * field added to one method at a different position shifts every later value.
     */
    protected Station(Parcel in) {
        stationId = in.readString();
        stationName = in.readString();
        stationDescription = in.readString();
        stationLogo = in.readString();
        station16x9Image = in.readString();
        station4x3Image = in.readString();
        stationAlbumArt = in.readString();
        stationPrimaryStream = in.readString();
        stationBackupStream = in.readString();
        stationMetadataUrl = in.readString();
        sOnDemandStationID = in.readString();
        sCurrentSong = in.readString();
        sCurrentArtist = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        isFavorite = in.readByte() != 0;
        playingAd = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stationId);
        dest.writeString(stationName);
        dest.writeString(stationDescription);
        dest.writeString(stationLogo);
        dest.writeString(station16x9Image);
        dest.writeString(station4x3Image);
        dest.writeString(stationAlbumArt);
        dest.writeString(stationPrimaryStream);
        dest.writeString(stationBackupStream);
        dest.writeString(stationMetadataUrl);
        dest.writeString(sOnDemandStationID);
        dest.writeString(sCurrentSong);
        dest.writeString(sCurrentArtist);
        // A Parcel has no single boolean write here, so each flag becomes one byte, 1 for true and
        // 0 for false.
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeByte((byte) (playingAd ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationDescription() {
        return stationDescription;
    }

    public void setStationDescription(String stationDescription) {
        this.stationDescription = stationDescription;
    }

    public String getStationLogo() {
        return stationLogo;
    }

    public void setStationLogo(String stationLogo) {
        this.stationLogo = stationLogo;
    }

    public String getStation16x9Image() {
        return station16x9Image;
    }

    public void setStation16x9Image(String station16x9Image) {
        this.station16x9Image = station16x9Image;
    }

    public String getStation4x3Image() {
        return station4x3Image;
    }

    public void setStation4x3Image(String station4x3Image) {
        this.station4x3Image = station4x3Image;
    }

    public String getStationAlbumArt() {
        return stationAlbumArt;
    }

    public void setStationAlbumArt(String stationAlbumArt) {
        this.stationAlbumArt = stationAlbumArt;
    }

    public String getStationPrimaryStream() {
        return stationPrimaryStream;
    }

    public void setStationPrimaryStream(String stationPrimaryStream) {
        this.stationPrimaryStream = stationPrimaryStream;
    }

    public String getStationBackupStream() {
        return stationBackupStream;
    }

    public void setStationBackupStream(String stationBackupStream) {
        this.stationBackupStream = stationBackupStream;
    }

    public String getStationMetadataUrl() {
        return stationMetadataUrl;
    }

    public void setStationMetadataUrl(String stationMetadataUrl) {
        this.stationMetadataUrl = stationMetadataUrl;
    }

    /**
     * DaoStation_Impl reads and writes the sOnDemandStationID column through this getter and its
     * setter, so they keep their unusual names.
     */
    public String getsOnDemandStationID() {
        return sOnDemandStationID;
    }

    public void setsOnDemandStationID(String sOnDemandStationID) {
        this.sOnDemandStationID = sOnDemandStationID;
    }

    public String getsCurrentSong() {
        return sCurrentSong;
    }

    public void setsCurrentSong(String sCurrentSong) {
        this.sCurrentSong = sCurrentSong;
    }

    public String getsCurrentArtist() {
        return sCurrentArtist;
    }

    public void setsCurrentArtist(String sCurrentArtist) {
        this.sCurrentArtist = sCurrentArtist;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    /**
     * Set only from song metadata and never stored in the table, so stations read from the cache
     * report false.
     */
    public boolean isPlayingAd() {
        return playingAd;
    }

    public void setPlayingAd(boolean playingAd) {
        this.playingAd = playingAd;
    }
}
