/*
 * Shows the welcome layout with the show-again box preset from preferences; Get started saves both
 * preference flags, opens HomeActivity and closes this screen.
 */
package com.melmetor.cbnradio.views.onboard;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.views.home.HomeActivity;

/**
 * The welcome screen of the first launch. "Show me this again" brings it back on the next launch.
 */
public class OnBoardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);
        CheckBox cbShowAgain = findViewById(R.id.cb_show_again);
        // Preset from the stored choice, so an earlier "show again" stays ticked.
        cbShowAgain.setChecked(PreferenceManager.getInstance(this).isShowMeAgain());
        findViewById(R.id.btn_get_started).setOnClickListener(view -> {
            PreferenceManager.getInstance(this).setFirstTimeLaunch(false);
            PreferenceManager.getInstance(this).setShowMeAgain(cbShowAgain.isChecked());
            Intent intent = new Intent(this, HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a HomeActivity already in the task instead of
            // stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishing removes this screen, so back from home does not return here.
            finish();
        });
    }
}
