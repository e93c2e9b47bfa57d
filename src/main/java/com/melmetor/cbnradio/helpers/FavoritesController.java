package com.melmetor.cbnradio.helpers;

/**
 * Favourite stations. The station list keeps a field of this type but favourites have no
 * behaviour yet.
 */
public class FavoritesController {
}
