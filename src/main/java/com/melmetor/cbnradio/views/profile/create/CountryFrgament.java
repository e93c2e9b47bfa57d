/*
 * Shows a titled list dialog of the countries passed in its arguments and hands the chosen
 * ProfileCountry back to its target fragment's onActivityResult, with REQUEST_CODE and RESULT_OK.
 * newInstance parcels the list into the arguments and onCreateDialog reads it back, so the list
 * survives the dialog being recreated.
 */
package com.melmetor.cbnradio.views.profile.create;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melmetor.cbnradio.R;

import java.util.ArrayList;

/**
 * Lists the countries; the one picked goes back to the target fragment under "TOPIC".
 */
public class CountryFrgament extends DialogFragment {
    /**
     * Passed with the result so the target fragment can tell this pick apart from its other
     * results.
     */
    static final int REQUEST_CODE = 301;
    private static final String COUNTRIES = "COUNTRIES";

    static CountryFrgament newInstance(ArrayList<ProfileCountry> countries) {
        CountryFrgament fragment = new CountryFrgament();
        Bundle args = new Bundle();
        args.putParcelableArrayList(COUNTRIES, countries);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<ProfileCountry> countries = requireArguments().getParcelableArrayList(COUNTRIES);
        // The names are built in list order, so the clicked index `which` picks the matching
        // country.
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).getCountryname();
        }
        return new AlertDialog.Builder(requireContext(), R.style.Theme_AppTheme_DialogTheme)
                .setTitle(R.string.select_country)
                .setItems(names, (dialog, which) -> {
                    Intent data = new Intent();
                    data.putExtra("TOPIC", countries.get(which));
                    // A target fragment must be set before the dialog is shown, because the click
                    // calls into it directly.
                    getTargetFragment().onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
                })
                .create();
    }
}
