package com.melmetor.cbnradio.models;

/**
 * Body of a failed account request.
 */
public class ApiError {
    private String returnCode;

    public String getReturnCode() {
        return returnCode;
    }
}
