package com.melmetor.cbnradio.models;

/**
 * Answer of a successful registration.
 */
public class RegisteredUser {
    private String returnCode;
    private String contactId;
}
