package com.melmetor.cbnradio.views.more;

/**
 * The more sheet of the player.
 */
interface IMoreFragment {
}
