package com.melmetor.cbnradio.views;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.ApiError;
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

    /**
     * The failed request's body as an ApiError: null when the body is empty or not a JSON object.
     */
    protected static ApiError readApiError(Error error) {
        try {
            return new Gson().fromJson(error.getResponse(), ApiError.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onError(Error error) {
        if (view != null) {
            view.onError(error.getMessage());
        }
    }
}
