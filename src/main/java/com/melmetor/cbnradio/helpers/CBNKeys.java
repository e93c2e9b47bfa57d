package com.melmetor.cbnradio.helpers;

/**
 * Marks the classes that share the app's keys. No key is declared yet.
 */
public interface CBNKeys {
}
