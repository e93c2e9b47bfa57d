package com.melmetor.cbnradio.interfaces;

/**
 * Marker for the controllers that the screens drive.
 */
public interface IBaseController {
}
