/*
 * Sends a change-password request and turns the server's reply into calls on the screen.
 * changePassword shows the loader, then posts the auth token and both passwords as URL-encoded
 * form fields with this controller as the callback, so Service later calls onSuccess or onError.
 * onSuccess hides the loader and tells the view the password changed. onError picks a localized
 * message from the server's return code and hands it to the view, whose onError hides the loader.
 */
package com.melmetor.cbnradio.views.profile.changepassword;

import android.content.Context;

import com.android.volley.Request;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.ConnectionDetector;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.ApiError;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;

import java.util.HashMap;

public class ChangePasswordController extends BaseController implements IChangePasswordController {
    private final Context context;
    private final IBaseView view;

    /**
     * Package-private, so only classes in this package, such as the change-password fragment, can
     * create it; it keeps its own view and context besides passing them to BaseController.
     */
    ChangePasswordController(IBaseView view, Context context) {
        super(view, context);
        this.context = context;
        this.view = view;

    }


    @Override
    public void onError(com.melmetor.cbnradio.models.Error error) {
        // readApiError may give null or an error with no return code; both cases skip the code
        // table and go to the connectivity check below.
        ApiError apiError = readApiError(error);

        if (apiError != null && apiError.getReturnCode() != null) {
            // Each known return code maps to its own string resource, and the constant is on the
            // left of equals.
            if ("FAILED_REQUIRES_CONFIRMATION".equals(apiError.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_REQUIRES_CONFIRMATION));
            } else if ("FAILED_INVALID_USERNAME".equals(apiError.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_USERNAME_INVALID));
            } else if ("FAILED_INVALID_EMAIL".equals(apiError.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_INVALID_EMAIL));
            } else if ("FAILED_INVALID_PASSWORD".equals(apiError.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_INVALID_PASSWORD));
            } else if ("FAILED_PASSWORD_LENGTH".equals(apiError.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_PASSWORD_LENGTH));
            } else if ("FAILED_DUPLICATE_EMAIL".equals(apiError.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_DUPLICATE_EMAIL));
            } else if ("FAILED_DUPLICATE_USERNAME".equals(apiError.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_DUPLICATE_USERNAME));
            } else if ("FAILED_USERNAME_LENGTH".equals(apiError.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_USERNAME_LENGTH));
            } else if ("FAILED_PASSWORD".equals(apiError.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_PASSWORD));
            } else if ("FAILED_FIRST_NAME".equals(apiError.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_FIRST_NAME));
            }

            else {
                // Any code not listed above gets the generic message rather than being shown raw.
                getView().onError(context.getString(R.string.COMMON_ERROR));

            }

        } else {
            // With no usable error body, the message depends on the network: offline gives the
            // connection message, otherwise the generic one.
            if (!ConnectionDetector.haveNetworkConnectivity(context)) {
                getView().onError(context.getString(R.string.CONNECTION_ERROR));
            } else {
                getView().onError(context.getString(R.string.COMMON_ERROR));
            }
        }


    }

    @Override
    public void onSuccess(String response) {

        // The view must also implement IChangePasswordFragment or the cast throws
        // ClassCastException. The response body is not read, so any successful reply counts as an
        // updated password.
        view.hideLoader();
        ((IChangePasswordFragment) view).passwordUpdated();

    }


    @Override
    public void changePassword(String authToken, String oldPassword, String newPassword) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("app", "radio");
            // authcookie carries the token the caller passes in; the passwords are sent as given,
            // and the fragment trims them before calling.
            params.put("authcookie", authToken);
            params.put("old_password", oldPassword);
            params.put("new_password", newPassword);
            // Shown before the request is queued so it covers the whole round trip; onSuccess
            // hides it, and on failure the fragment's onError does.
            view.showLoader();
            new Service(context).executeUrlEncoded(Request.Method.POST,
                    "https://www1.media-network.example/app_feeds/radio/api/updatepassword.php?app=superbookradio",
                    "{}", params, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
