package com.melmetor.cbnradio.views.more;

import android.content.Context;

/**
 * Controller of the more sheet. The sheet's actions go to the host, so it holds nothing yet.
 */
class MoreController {

    MoreController(Context context) {
    }
}
