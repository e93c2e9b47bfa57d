/*
 * Holds a song's title, album and artist in final fields set once by the constructor. Nothing
 * checks for null, so any of the three can be null.
 */
package com.melmetor.cbnradio.models;

/**
 * The song that the player notification shows.
 */
public class OnDemandSong {
    private final String title;
    private final String album;
    private final String artist;

    public OnDemandSong(String title, String album, String artist) {
        this.title = title;
        this.album = album;
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }
}
