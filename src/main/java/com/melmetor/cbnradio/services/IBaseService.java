package com.melmetor.cbnradio.services;

import com.melmetor.cbnradio.models.Error;

import org.json.JSONException;

/**
 * Receives the outcome of a Service request.
 */
public interface IBaseService {
    void onSuccess(String response) throws JSONException;

    void onError(Error error);
}
