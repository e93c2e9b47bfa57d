package com.melmetor.cbnradio.interfaces;

/**
 * Answer of a screen's confirmation dialog.
 */
public interface IAlertDialog {
    void onAlertDialogClickListener(boolean isPositive);
}
