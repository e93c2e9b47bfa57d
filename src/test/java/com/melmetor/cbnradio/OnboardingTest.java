/*
 * Checks that pressing Get Started on onboarding, with the show-again box ticked, marks the first
 * launch as done and stores the show-again choice in PreferenceManager. It must also start
 * HomeActivity and finish the onboarding activity.
 */
package com.melmetor.cbnradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.onboard.OnBoardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void getStartedMarksTheFirstLaunchDoneAndOpensHome() throws Exception {
        // This class has no @Before, so resetApp runs here before the activity is built.
        TestSupport.resetApp();
        OnBoardActivity onboard = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        ((CheckBox) onboard.findViewById(R.id.cb_show_again)).setChecked(true);

        // This one click alone must produce all four outcomes checked below.
        onboard.findViewById(R.id.btn_get_started).performClick();

        assertFalse(PreferenceManager.getInstance(onboard).isFirstTimeLaunch());
        assertTrue(PreferenceManager.getInstance(onboard).isShowMeAgain());
        assertEquals(HomeActivity.class.getName(), shadowOf(onboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboard.isFinishing());
    }
}
