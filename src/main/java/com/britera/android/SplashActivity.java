/*
 * Routes the launch. It opens BriteraWebViewActivity when a country is already saved or the build
 * is single-country, and SelectCountryActivity otherwise, then finishes itself.
 */
package com.britera.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import app.download.Country;

public class SplashActivity extends Activity {

    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Country countrySelected = Country.NONE;
        // The "NONE" default equals Country.NONE.name(), so a missing key counts the same as no
        // selection.
        String countrySaved = preferences.getString("COUNTRY_SELECTED", "NONE");

        boolean packageMultiCountry = getResources().getBoolean(R.bool.multi_country);

        Intent intent;

        // Example: with multi_country true and nothing saved, the picker opens; with any other
        // saved name, or with multi_country false, the web view opens.
        if(!countrySaved.equals(countrySelected.name()) || !packageMultiCountry) {
            intent = new Intent(this, BriteraWebViewActivity.class);
        } else {
            intent = new Intent(this, SelectCountryActivity.class);
        }

        startActivity(intent);
        finish();
    }
}
