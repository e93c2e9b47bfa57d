package com.melmetor.cbnradio.views;

import android.content.Context;

import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.Error;
import com.melmetor.cbnradio.services.IBaseService;

/**
 * Base of the controllers: keeps the view they report to and shows a failed request's message
 * there.
 */
public abstract class BaseController implements IBaseService {
    private final IBaseView view;

    public BaseController(IBaseView view, Context context) {
        this.view = view;
    }

    public IBaseView getView() {
        return view;
    }

    @Override
    public void onError(Error error) {
        if (view != null) {
            view.onError(error.getMessage());
        }
    }
}
