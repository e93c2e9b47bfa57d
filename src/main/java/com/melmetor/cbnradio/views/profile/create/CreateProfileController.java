/*
 * Registers a new account and maps the server's answer to the create-profile view. register shows
 * the loader and posts the profile fields as a URL-encoded form through Service, with this
 * controller as callback. Failures reach the view as localized messages on two paths: onError maps
 * the return code of an error reply, and onSuccess maps a non-SUCCESS returnCode in a normal
 * reply, both with the same code list. A SUCCESS reply becomes a RegisteredUser handed to
 * userRegistered.
 */
package com.melmetor.cbnradio.views.profile.create;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.ConnectionDetector;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.ApiError;
import com.melmetor.cbnradio.models.RegisteredUser;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateProfileController extends BaseController implements ICreateProfileController {

    private final Context context;
    /**
     * Used for showLoader and hideLoader; onSuccess also casts getView to ICreateProfileFragment,
     * so the view must implement it.
     */
    private final IBaseView view;


    CreateProfileController(IBaseView view, Context context) {
        super(view, context);
        this.context = context;
        this.view = view;

    }

    @Override
    public void onError(com.melmetor.cbnradio.models.Error error) {
        // A null ApiError or a missing return code skips the code table and goes to the
        // connectivity check.
        ApiError apiError = readApiError(error);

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
            } else {
                // Codes not listed above get the generic message.
                getView().onError(context.getString(R.string.COMMON_ERROR));

            }

        } else {
            // Without a readable return code, an offline device gets the connection message and an
            // online one the generic message.
            if (!ConnectionDetector.haveNetworkConnectivity(context)) {
                getView().onError(context.getString(R.string.CONNECTION_ERROR));
            } else {
                getView().onError(context.getString(R.string.COMMON_ERROR));
            }
        }
    }

    @Override
    public void onSuccess(String response) {

        Gson gson = new Gson();
        Log.d("---result--", response);
        // Stays null when the body is not JSON or has no returnCode, since getString throws
        // JSONException for a missing key; that case goes to the connectivity branch below.
        String returnCode = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            returnCode = jsonObject.getString("returnCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (returnCode != null) {
            if ("SUCCESS".equals(returnCode)) {
                // On SUCCESS the whole response body, not a nested field, is mapped onto
                // RegisteredUser.
                RegisteredUser registeredUser = gson.fromJson(response, RegisteredUser.class);
                ((ICreateProfileFragment) getView()).userRegistered(registeredUser);
                Log.d("registeredUser","reg");
            } else if ("FAILED_REQUIRES_CONFIRMATION".equals(returnCode)) {
                getView().onError(context.getString(R.string.FAILED_REQUIRES_CONFIRMATION));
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
            } else if ("FAILED_USERNAME_LENGTH".equals(returnCode)) {
                getView().onError(context.getString(R.string.FAILED_USERNAME_LENGTH));
            } else if ("FAILED_DUPLICATE_USERNAME".equals(returnCode)) {
                getView().onError(context.getString(R.string.FAILED_DUPLICATE_USERNAME));
            } else if ("FAILED_PASSWORD".equals(returnCode)) {
                getView().onError(context.getString(R.string.FAILED_PASSWORD));
            } else {
                getView().onError(context.getString(R.string.COMMON_ERROR));

            }


        } else {
            if (!ConnectionDetector.haveNetworkConnectivity(context)) {
                getView().onError(context.getString(R.string.CONNECTION_ERROR));
            } else {
                getView().onError(context.getString(R.string.COMMON_ERROR));
            }
        }
        // Runs after every branch, so the loader is hidden on success, on any failure code and on
        // an unreadable reply.
        view.hideLoader();
    }


    @Override
    public void register(String userName, String firstName, String lastName, String email, String password, String birthDate, String gender, String country) {
        try {
            // Keys are the form field names sent in the body; HashMap order does not matter for a
            // URL-encoded form.
            HashMap<String, String> params = new HashMap<>();
            params.put("email", email);
            params.put("userName", userName);
            params.put("password", password);
            params.put("firstName", firstName);
            params.put("lastName", lastName);
            params.put("country", country);
            // Always "1"; the method takes no parameter for this field.
            params.put("recieveEmails", "1");
            // birthDate and gender are sent exactly as the caller formats them; nothing is checked
            // here.
            params.put("birthDate", birthDate);
            params.put("gender", gender);

            // Shown before the request is queued so it covers the round trip; onSuccess hides it.
            view.showLoader();


            new Service(context).executeUrlEncoded(Request.Method.POST, "https://secure.kids-portal.media-network.example/a/app1/register", "{}", params, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
