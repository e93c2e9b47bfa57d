/*
 * Checks which message LoginController has the view show for each outcome of a login request.
 * RecordingView keeps the last text passed to onError. Each test feeds the controller either a
 * successful answer or a failed request built by failure. It then compares the recorded text with
 * the string resource expected for that case. The second test also takes the device offline
 * through Robolectric's connectivity shadow.
 */
package com.melmetor.cbnradio.views.profile.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.Error;
import com.melmetor.cbnradio.models.LoginResponseModel;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final RecordingView view = new RecordingView();
    /**
     * JUnit builds a new test instance for each test, so every test starts with a fresh view and
     * controller.
     */
    private final LoginController controller = new LoginController(view, context);

    static class RecordingView implements IBaseView, ILoginFragment {
        String message;

        @Override
        public void onError(String message) {
            this.message = message;
        }

        @Override
        public void onInvalidSession(String message) {
        }

        @Override
        public void showLoader() {
        }

        @Override
        public void hideLoader() {
        }

        @Override
        public void userLoggedIn(LoginResponseModel model) {
        }
    }

    /**
     * Only the raw body is set and the message stays null, so any text the view receives must come
     * from the controller reading the body.
     */
    private static Error failure(String body) {
        Error error = new Error();
        error.setResponse(body);
        return error;
    }

    @Test
    public void eachReturnCodeShowsItsMessageInAnAnswerAndInAnError() {
        Map<String, Integer> messages = new LinkedHashMap<>();
        messages.put("FAILED_REQUIRES_CONFIRMATION", R.string.LOGIN_FAILED_REQUIRES_CONFIRMATION);
        messages.put("FAILED_USERNAME_INVALID", R.string.FAILED_USERNAME_INVALID);
        // Both spellings of the invalid user name code expect the same message.
        messages.put("FAILED_INVALID_USERNAME", R.string.FAILED_USERNAME_INVALID);
        messages.put("FAILED_INVALID_EMAIL", R.string.FAILED_INVALID_EMAIL);
        messages.put("FAILED_INVALID_PASSWORD", R.string.FAILED_INVALID_PASSWORD);
        messages.put("FAILED_PASSWORD_LENGTH", R.string.FAILED_PASSWORD_LENGTH);
        messages.put("FAILED_DUPLICATE_EMAIL", R.string.FAILED_DUPLICATE_EMAIL);
        messages.put("FAILED_DUPLICATE_USERNAME", R.string.FAILED_DUPLICATE_USERNAME);
        messages.put("FAILED_USERNAME_LENGTH", R.string.FAILED_USERNAME_LENGTH);
        messages.put("FAILED_PASSWORD", R.string.FAILED_PASSWORD);
        // A code with no message of its own expects the common error.
        messages.put("FAILED_SOMETHING_NEW", R.string.COMMON_ERROR);
        for (Map.Entry<String, Integer> code : messages.entrySet()) {
            String body = "{\"returnCode\":\"" + code.getKey() + "\"}";
            controller.onSuccess(body);
            assertEquals(code.getKey(), context.getString(code.getValue()), view.message);
            // Clearing the text shows that the error path sets the message itself and does not
            // just leave the answer's message in place.
            view.message = null;
            controller.onError(failure(body));
            assertEquals(code.getKey(), context.getString(code.getValue()), view.message);
        }
    }

    @Test
    public void aFailureWithoutReturnCodeBlamesTheConnectionOnlyWhenOffline() {
        // A JSON object without returnCode, sent while a network is active, expects the common
        // error.
        controller.onError(failure("{\"requestName\":\"login\"}"));
        assertEquals(context.getString(R.string.COMMON_ERROR), view.message);

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device counts as offline, and an empty body then expects the
        // connection error.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.onError(failure(""));
        assertEquals(context.getString(R.string.CONNECTION_ERROR), view.message);
    }
}
