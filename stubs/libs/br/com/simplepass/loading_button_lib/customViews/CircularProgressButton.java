/*
 * Stand-in for LoadingButtonAndroid's CircularProgressButton, which no registry serves: a button
 * with rounded corners. It never morphs into a progress circle, so reverting only restores its
 * enabled state.
 */
package br.com.simplepass.loading_button_lib.customViews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CircularProgressButton extends AppCompatButton {
    private final GradientDrawable background = new GradientDrawable();

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(background);
    }

    public void setInitialCornerRadius(float radius) {
        background.setCornerRadius(radius);
    }

    /**
     * Keeps the rounded shape and changes only its colour.
     */
    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
    }

    public void revertAnimation() {
        setEnabled(true);
    }
}
