/*
 * Sends a username and password as a URL-encoded POST through Service, with this controller as the
 * result callback, and turns the reply into view updates. A reply whose returnCode is SUCCESS is
 * parsed into LoginResponseModel, passed to the view's userLoggedIn, stored as the preference user
 * name and used to switch the Appboy user. Any other returnCode, whether in a success body or an
 * error body, becomes a localized message through the view's onError. login shows the loader and
 * onSuccess hides it when it finishes.
 */
package com.melmetor.cbnradio.views.profile.login;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.appboy.Appboy;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.ConnectionDetector;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.ApiError;
import com.melmetor.cbnradio.models.LoginResponseModel;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginController extends BaseController implements ILoginController {

    /**
     * Used for string resources, preferences, connectivity checks and the Appboy instance.
     */
    private final Context context;
    /**
     * Set to true only when a SUCCESS reply has been handled.
     */
    boolean loggedin = false;
    /**
     * Holds the username from the most recent login call.
     */
    private String username;
    private final IBaseView view;

    /**
     * Package-private, so only code in the login package can create this controller.
     */
    LoginController(IBaseView view, Context context) {
        super(view, context);
        this.context = context;
        this.view = view;
    }

    @Override
    public void onError(com.melmetor.cbnradio.models.Error error) {
        // The error body is read as an ApiError. If it holds no return code, or is not a JSON
        // object, the message depends on whether the device has network connectivity.
        ApiError apiError = readApiError(error);
        // Both parts must hold; an ApiError without a return code falls through to the
        // connectivity check below.
        if (apiError != null && apiError.getReturnCode() != null) {

            if ("FAILED_REQUIRES_CONFIRMATION".equals(apiError.getReturnCode())) {
                getView().onError(context.getString(R.string.LOGIN_FAILED_REQUIRES_CONFIRMATION));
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
            } else {
                // Any code not listed here gets the generic message.
                getView().onError(context.getString(R.string.COMMON_ERROR));
            }
        } else if (!ConnectionDetector.haveNetworkConnectivity(context)) {
            getView().onError(context.getString(R.string.CONNECTION_ERROR));
        } else {
            getView().onError(context.getString(R.string.COMMON_ERROR));
        }
    }

    @Override
    public void onSuccess(String response) {
        Gson gson = new Gson();
        String returnCode = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws if the body is not JSON or lacks returnCode. returnCode then stays
            // null and the common error is shown.
            returnCode = jsonObject.getString("returnCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (returnCode != null) {
            // Apart from SUCCESS, the codes and messages match those handled in onError.
            if ("SUCCESS".equals(returnCode)) {
                loggedin = true;
                LoginResponseModel loginResponseModel = gson.fromJson(response, LoginResponseModel.class);
                ((ILoginFragment) getView()).userLoggedIn(loginResponseModel);
                // Joins contact id and user name with no separator: id 42 and name ann are stored
                // as "42ann".
                PreferenceManager.getInstance(context).setUserName(loginResponseModel.getContactId() + loginResponseModel.getContactUserName());
                Log.d("contactiduname", PreferenceManager.getInstance(context).getUserName());
                // Switches the Appboy user to the contact id of the account that just logged in.
                Appboy.getInstance(context).changeUser(loginResponseModel.getContactId());
            } else if ("FAILED_REQUIRES_CONFIRMATION".equals(returnCode)) {
                getView().onError(context.getString(R.string.LOGIN_FAILED_REQUIRES_CONFIRMATION));
            } else if ("FAILED_USERNAME_INVALID".equals(returnCode) || "FAILED_INVALID_USERNAME".equals(returnCode)) {
                getView().onError(context.getString(R.string.FAILED_USERNAME_INVALID));
            } else if ("FAILED_INVALID_EMAIL".equals(returnCode)) {
                getView().onError(context.getString(R.string.FAILED_INVALID_EMAIL));
            } else if ("FAILED_INVALID_PASSWORD".equals(returnCode)) {
                getView().onError(context.getString(R.string.FAILED_INVALID_PASSWORD));
            } else if ("FAILED_PASSWORD_LENGTH".equals(returnCode)) {
                getView().onError(context.getString(R.string.FAILED_PASSWORD_LENGTH));
            } else if ("FAILED_DUPLICATE_EMAIL".equals(returnCode)) {
                getView().onError(context.getString(R.string.FAILED_DUPLICATE_EMAIL));
            } else if ("FAILED_DUPLICATE_USERNAME".equals(returnCode)) {
                getView().onError(context.getString(R.string.FAILED_DUPLICATE_USERNAME));
            } else if ("FAILED_USERNAME_LENGTH".equals(returnCode)) {
                getView().onError(context.getString(R.string.FAILED_USERNAME_LENGTH));
            } else if ("FAILED_PASSWORD".equals(returnCode)) {
                getView().onError(context.getString(R.string.FAILED_PASSWORD));
            } else {
                getView().onError(context.getString(R.string.COMMON_ERROR));
            }
        } else {
            getView().onError(context.getString(R.string.COMMON_ERROR));
        }

        // Runs after every branch, including the error messages above, so the loader is hidden for
        // any reply that reaches onSuccess.
        view.hideLoader();

    }

    @Override
    public void login(String username, String password) {
        this.username = username;
        try {
            HashMap<String,String> params = new HashMap<>();
            // The request has fixed form fields: app is always "radio", and it carries the given
            // password and userName.
            params.put("app", "radio");
            params.put("password", password);
            params.put("userName", username);
            // The loader is shown before the request is sent, and onSuccess hides it.
            view.showLoader();
            // The body is the literal "{}" and the credentials go as URL-encoded parameters; this
            // controller receives the result through onSuccess or onError.
            new Service(context).executeUrlEncoded(Request.Method.POST, "https://accounts.example/a/app1/login", "{}", params, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
