/*
 * Runs a parental gate made of up to three dialogs before the app opens a screen held back for
 * parents. The first dialog counts a three-second hold on the triangle as passing and then, using
 * a hold count and a passed flag kept in the AppController singleton, opens the confirmation
 * dialog, the controls dialog, or goes straight to unblockFragment. The confirmation and controls
 * dialogs lead on to each other or to unblockFragment. unblockFragment sets the shared blocked
 * flag and opens whichever screen the AppController flags name as pending, through IHomeActivity.
 * When a HomeActivity is known, the helper also clears or sets its callbackFrom flags.
 */
package com.melmetor.cbnradio.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.home.IHomeActivity;

import java.lang.ref.WeakReference;

public class ParentalGatewayHelper {
    /**
     * Only one timer reference is shared by all three shapes, so each new press replaces it, and
     * the triangle's release cancels whichever timer was started last.
     */
    private CountDownTimer countDownTimer;
    /**
     * Held weakly and read by the second and third dialogs; the first dialog is given its own
     * Context.
     */
    private WeakReference<Activity> context;
    ImageView ivTriangle, ivOval, ivRectangle;
    TextView iconClose;
    /**
     * Working copy of AppController's gatewayDialogCount, reloaded each time the first dialog
     * opens and written back after every completed triangle hold.
     */
    int count;
    /**
     * Set only by the Activity constructor; the WeakReference constructor leaves it null, which is
     * why every write to it below checks for null first.
     */
    private HomeActivity homeActivity;
    IHomeActivity iHomeActivity;

    public ParentalGatewayHelper(Activity context, IHomeActivity iHomeActivity) {
        this.context = new WeakReference<>(context);
        homeActivity = (HomeActivity) context;
        this.iHomeActivity = iHomeActivity;
    }

    /**
     * With this constructor homeActivity stays null, so the callbackFrom flag writes and the
     * player view change in unblockFragment are skipped.
     */
    public ParentalGatewayHelper(WeakReference context, IHomeActivity iHomeActivity) {
        this.context = context;
        this.iHomeActivity = iHomeActivity;
    }


    public void showFirstDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(R.layout.dialog_ask_parents);
        ivOval = dialog.findViewById(R.id.ivOval);
        ivRectangle = dialog.findViewById(R.id.ivRectangle);
        ivTriangle = dialog.findViewById(R.id.ivTriangle);
        iconClose = dialog.findViewById(R.id.icon_close);
        ivTriangle.setLongClickable(true);

        // Reloading here lets the count carry over across separate openings of the gate.
        count = AppController.getInstance().gatewayDialogCount;

        // Touching outside does not close the gate; only the shapes and the close icon do.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        // Holding the triangle for three seconds passes the gateway
        ivTriangle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing starts a 3000 ms countdown; the 1000 ms ticks do nothing, so only
                // onFinish matters.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.anim_click);
                    v.startAnimation(anim1);
                    countDownTimer = new CountDownTimer(3000, 1000) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            iHomeActivity.vibrate();
                            // Someone who already passed once goes straight to the controls
                            // dialog, and the hold count is left unchanged.
                            if (AppController.getInstance().isPassedFromGateway) {
                                dialog.dismiss();
                                showThirdDialog();
                            } else {
                                // Each completed hold bumps the stored count, so the branch below
                                // depends on the running total, not on this session.
                                count += 1;
                                AppController.getInstance().setGatewayDialogCount(count);
                                // The confirmation dialog appears on the first pass and on every
                                // fifth one. With a stored count of 0 the hold makes it 1 and
                                // confirms; a stored 3 becomes 4 and unblocks directly; a stored 4
                                // becomes 5 and confirms again. showSecondDialog reads blocked
                                // before setBlocked(true) runs, so its text reflects the flag as
                                // it was before this hold.
                                if (count == 1 || count % 5 == 0) {
                                    dialog.dismiss();
                                    showSecondDialog();
                                    AppController.getInstance().setBlocked(true);
                                } else {
                                    dialog.dismiss();
                                    unblockFragment(true);
                                }
                            }
                        }
                    }.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                    dialog.dismiss();
                }
                // Returning true claims the whole gesture, so the later ACTION_UP is delivered
                // here.
                return true;
            }
        });

        // A three-second hold on the oval only closes the dialog; it never passes the gate.
        ivOval.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.anim_click);
                    v.startAnimation(anim1);
                    countDownTimer = new CountDownTimer(3000, 1000) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            dialog.dismiss();
                        }
                    }.start();
                }
                // Returning false lets the view go on handling the touch, so a plain tap reaches
                // the click listener below and closes the dialog before any countdown ends.
                return false;
            }
        });

        // Behaves the same as the oval: a hold or a tap only closes the dialog.
        ivRectangle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.anim_click);
                    v.startAnimation(anim1);
                    countDownTimer = new CountDownTimer(3000, 1000) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            dialog.dismiss();
                        }
                    }.start();
                }
                return false;
            }
        });

        ivOval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        ivRectangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks whether to change the gate setting; the message wording follows the current blocked
     * flag.
     */
    public void showSecondDialog() {
        final Dialog dialog = new Dialog(context.get());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_gateway);
        TextView tvDesc = dialog.findViewById(R.id.tvDesc);
        Button btnNo = dialog.findViewById(R.id.btn_no);
        Button btnYes = dialog.findViewById(R.id.btn_yes);
        if (AppController.getInstance().blocked) {
            tvDesc.setText(R.string.gateway_off_desc);
        } else {
            tvDesc.setText(R.string.gateway_on_desc);
        }

        // Declining closes the dialog; if the gate has not been passed before, it also sets
        // blocked and opens the pending screen through unblockFragment(true).
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppController.getInstance().isPassedFromGateway) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    unblockFragment(true);
                }
            }
        });

        // Accepting moves on to the controls dialog, where the switch sets the blocked flag.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showThirdDialog();
            }
        });
        dialog.dismiss();
        // A transparent window background lets the layout draw its own shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows a switch bound to the blocked flag and a close icon whose action depends on whether
     * the gate was already passed.
     */
    public void showThirdDialog() {
        final Dialog dialog = new Dialog(context.get());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_gateway_controls);
        TextView iconClose = dialog.findViewById(R.id.icon_close);
        Switch gatewaySwitch = dialog.findViewById(R.id.gateway_switch);

        // The initial state is set before the listener is attached, so this setChecked call does
        // not run the listener.
        if (AppController.getInstance().blocked) {
            gatewaySwitch.setChecked(true);
        } else {
            gatewaySwitch.setChecked(false);
        }

        gatewaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning the switch on sets blocked and marks the first pending screen among
                // contact, prayer and know-love on HomeActivity. Turning it off only clears
                // blocked and leaves those marks alone.
                if (isChecked) {
                    AppController.getInstance().setBlocked(true);
                    if (AppController.getInstance().isContactFragment) {
                        if (homeActivity != null) {
                            homeActivity.callbackFromContact = true;
                        }
                    } else if (AppController.getInstance().isPrayerFragment) {
                        if (homeActivity != null) {
                            homeActivity.callbackFromPrayer = true;
                        }
                    } else if (AppController.getInstance().isKnowLoveFragment) {
                        if (homeActivity != null) {
                            homeActivity.callbackFromKnowLove = true;
                        }
                    }
                } else {
                    AppController.getInstance().setBlocked(false);
                }
            }
        });

        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For someone who already passed, closing only clears the pending screen's
                // callback mark; nothing is opened.
                if (AppController.getInstance().isPassedFromGateway) {
                    if (AppController.getInstance().isContactFragment) {
                        if (homeActivity != null) {
                            homeActivity.callbackFromContact = false;
                        }
                    } else if (AppController.getInstance().isPrayerFragment) {
                        if (homeActivity != null) {
                            homeActivity.callbackFromPrayer = false;
                        }
                    } else if (AppController.getInstance().isKnowLoveFragment) {
                        if (homeActivity != null) {
                            homeActivity.callbackFromKnowLove = false;
                        }
                    }
                    dialog.dismiss();
                } else {
                    // Otherwise, closing opens the pending screen through unblockFragment, passing
                    // on whether blocked is currently set.
                    if (AppController.getInstance().blocked) {
                        dialog.dismiss();
                        unblockFragment(true);
                        if (AppController.getInstance().isContactFragment) {
                            if (homeActivity != null) {
                                homeActivity.callbackFromContact = false;
                            }
                        } else if (AppController.getInstance().isPrayerFragment) {
                            if (homeActivity != null) {
                                homeActivity.callbackFromPrayer = false;
                            }
                        } else if (AppController.getInstance().isKnowLoveFragment) {
                            if (homeActivity != null) {
                                homeActivity.callbackFromKnowLove = false;
                            }
                        }
                    } else {
                        dialog.dismiss();
                        unblockFragment(false);
                    }
                }
            }
        });

        dialog.show();
        // Calling this after show still takes effect, so outside touches are ignored here as well.
        dialog.setCanceledOnTouchOutside(false);


    }

    /**
     * Despite the name, the argument is written straight to the blocked flag: true sets it, false
     * clears it. The method then opens the first screen whose pending flag is set, checked in the
     * order below, so an earlier flag wins when several are set. If no flag is set, only the
     * blocked flag changes.
     */
    public void unblockFragment(boolean block) {
        if (!block) {
            AppController.getInstance().setBlocked(false);
        } else {
            AppController.getInstance().setBlocked(true);
        }
        if (AppController.getInstance().isContactFragment) {
            iHomeActivity.showContact();
            if (homeActivity != null) {
                homeActivity.callbackFromContact = false;
            }
        } else if (AppController.getInstance().isPrayerFragment) {
            iHomeActivity.showPrayer();
            if (homeActivity != null) {
               homeActivity.callbackFromPrayer = false;
            }
        } else if (AppController.getInstance().isKnowLoveFragment) {
            iHomeActivity.showKnowLove();
            if (homeActivity != null) {
                if (homeActivity != null) {
                    homeActivity.callbackFromKnowLove = false;
                }
            }
        } else if (AppController.getInstance().isLoginFragment) {
            // While the audio service runs, the player view is hidden before the login screen
            // opens.
            if (AppController.getInstance().audioServiceRunning){
                if (homeActivity!= null)
                    homeActivity.setPlayerViewState(View.INVISIBLE);
            }
            iHomeActivity.showLogin();
        } else if (AppController.getInstance().isRegisterFragment) {
            iHomeActivity.showSignUp();
        } else if (AppController.getInstance().isForgotPasswordFragment) {
            iHomeActivity.showForgotPassword();
        } else if (AppController.getInstance().isGetAppFragment) {
            // The get-app case opens the app store instead of showing a screen.
            iHomeActivity.openAppStore();
        } else if (AppController.getInstance().isSbProjectFragment()) {
            iHomeActivity.showSbProject();
        } else if (AppController.getInstance().isPrivacyFragment()) {
            iHomeActivity.showPrivacy();
        } else if (AppController.getInstance().isTermsFragment()) {
            iHomeActivity.showTerms();
        } else if (AppController.getInstance().isFromFeedShare()) {
            // Share and feed screens receive the item stored in AppController when the request was
            // made.
            iHomeActivity.showFeedShare(AppController.getInstance().getFeedShare());
        } else if (AppController.getInstance().isFromRecentSongShare()) {
            // Both song share flags open the same screen with the same stored song.
            iHomeActivity.showSongShare(AppController.getInstance().getSongShare());
        } else if (AppController.getInstance().isFromSongShare()) {
            iHomeActivity.showSongShare(AppController.getInstance().getSongShare());
        } else if (AppController.getInstance().isFromSuggestSong()) {
            iHomeActivity.showSuggestSong();
        } else if (AppController.getInstance().isFromImageUpload()) {
            iHomeActivity.showImageUpload();
        } else if (AppController.getInstance().isFromFeed()) {
            iHomeActivity.showFeed(AppController.getInstance().getFeedRead());
        }
    }

}
