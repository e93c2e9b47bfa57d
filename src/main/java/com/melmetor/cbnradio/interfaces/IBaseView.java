package com.melmetor.cbnradio.interfaces;

/**
 * What every screen offers its controllers: error messages and the loading dialog.
 */
public interface IBaseView {
    void onError(String message);

    void onInvalidSession(String message);

    void showLoader();

    void hideLoader();
}
