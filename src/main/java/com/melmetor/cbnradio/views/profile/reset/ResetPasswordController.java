/*
 * Sends the reset-password request and turns its outcome into messages for the view. resetPassword
 * shows the loader and posts a URL-encoded form holding the user name, the first name and a fixed
 * app value. This controller is passed as the callback, so the service reports back through
 * onSuccess or onError. Both callbacks map server return codes to string resources and fall back
 * to the common error for any code they do not list. Only a SUCCESS_ADULT return code in a success
 * response reaches resetMailSent, so the view must implement IResetPasswordFragment.
 */
package com.melmetor.cbnradio.views.profile.reset;

import android.content.Context;

import com.android.volley.Request;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.ConnectionDetector;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.ApiError;
import com.melmetor.cbnradio.models.Error;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordController extends BaseController implements IResetPasswordController {


    /**
     * Used for string lookups and the connectivity check, and also handed to the base class.
     */
    private final Context context;
    /**
     * The same view given to the base class, used directly for the loader and for the cast in
     * onSuccess.
     */
    private final IBaseView view;

    /**
     * Package-private, so only classes in this package, such as the reset fragment, can create it.
     */
    ResetPasswordController(IBaseView view, Context context) {
        super(view, context);
        this.context = context;
        this.view = view;
    }

    @Override
    public void onError(Error error) {
        // An empty body, or one that is not a JSON object, gives no ApiError, so such failures
        // fall through to the connectivity check below.
        ApiError apiError = readApiError(error);
        // A parsed error body with a return code is mapped to its message. For example,
        // FAILED_DUPLICATE_EMAIL shows the duplicate-email string, and any code not listed shows
        // the common error.
        if (apiError != null && apiError.getReturnCode() != null) {
            if ("FAILED_REQUIRES_CONFIRMATION".equals(apiError.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_REQUIRES_CONFIRMATION));
            } else if ("FAILED_USERNAME_INVALID".equals(apiError.getReturnCode()) || "FAILED_INVALID_USERNAME".equals(apiError.getReturnCode())) {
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
            } else {
                getView().onError(context.getString(R.string.COMMON_ERROR));
            }
            view.hideLoader();
        } else {
            // Without a readable error body, a missing network is reported as a connection error
            // and anything else as the common error.
            if (!ConnectionDetector.haveNetworkConnectivity(context)) {
                getView().onError(context.getString(R.string.CONNECTION_ERROR));
            } else {
                getView().onError(context.getString(R.string.COMMON_ERROR));
            }
        }
    }

    @Override
    public void onSuccess(String response) {
        String returnCode = null;

        try {
            // If the body is not a JSON object or has no returnCode key, returnCode stays null and
            // the common error is shown.
            returnCode = new JSONObject(response).getString("returnCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A readable code other than SUCCESS_ADULT means the server refused the reset even though
        // the HTTP call succeeded, so it is shown as an error.
        if (returnCode != null) {
            if ("SUCCESS_ADULT".equals(returnCode)) {
                // After hiding the loader, the view is cast to IResetPasswordFragment; the cast
                // throws ClassCastException if the view does not implement it.
                view.hideLoader();
                ((IResetPasswordFragment) view).resetMailSent();
            } else if ("FAILED_FIRST_NAME".equals(returnCode)) {
                getView().onError(context.getString(R.string.FAILED_FIRST_NAME));
            } else if ("FAILED_INVALID_EMAIL".equals(returnCode)) {
                getView().onError(context.getString(R.string.FAILED_INVALID_EMAIL));
            } else if ("FAILED_USERNAME_INVALID".equals(returnCode) || "FAILED_INVALID_USERNAME".equals(returnCode)) {
                getView().onError(context.getString(R.string.FAILED_USERNAME_INVALID));
            } else if ("FAILED_REQUIRES_CONFIRMATION".equals(returnCode)) {
                getView().onError(context.getString(R.string.FAILED_REQUIRES_CONFIRMATION));
            } else {
                getView().onError(context.getString(R.string.COMMON_ERROR));
            }
            view.hideLoader();
        } else {
            getView().onError(context.getString(R.string.COMMON_ERROR));
        }
    }

    @Override
    public void resetPassword(String userName, String firstName) {
        String url = "https://secure.radio-accounts.example/a/app1/forgot_password";
        try {
            HashMap<String, String> rawParameters = new HashMap<>();
            // The fixed app value is sent with every request alongside the two caller-supplied
            // fields.
            rawParameters.put("app", "radio");
            rawParameters.put("userName", userName);
            rawParameters.put("firstName", firstName);

            // The loader is shown before the request starts so that the hide calls in the
            // callbacks pair with it.
            view.showLoader();
            new Service(context).executeUrlEncoded(Request.Method.POST, url, "{}", rawParameters, this);
        } catch (Exception ex) {
            // Exceptions thrown while building or starting the request are printed and not passed
            // to the view.
            ex.printStackTrace();
        }
    }

}
