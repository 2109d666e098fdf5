/*
 * Builds a country picker: a tappable flag image with a caption below it for each country named in
 * the countries string array, stacked in one LinearLayout. Each flag gets a CountryClickListener
 * bound to this activity and its country. saveCountry stores the choice under COUNTRY_SELECTED,
 * the key SplashActivity checks on the next launch.
 */
package com.britera.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.b.k.h;

import app.CountryClickListener;
import app.download.Country;

import java.util.Arrays;
import java.util.List;

public class SelectCountryActivity extends h {

    public SharedPreferences preferences;

    /**
     * commit writes synchronously, so the choice is persisted before this returns; it also
     * reassigns the preferences field.
     */
    public static void saveCountry(SelectCountryActivity activity, Country country) {
        activity.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = activity.preferences.edit();
        // The enum name is stored, so SplashActivity can compare it against Country.NONE.name().
        editor.putString("COUNTRY_SELECTED", country.name());
        editor.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_country);

        List<Country> countries = Country.valuesForNames(Arrays.asList(getResources().getStringArray(R.array.countries)));

        ImageView imageView;
        TextView textView;

        LinearLayout linearLayout = findViewById(R.id.linearLayout);

        for (Country country : countries) {
            imageView = new ImageView(this);
            imageView.setImageResource(country.flagRes);
            imageView.setBackgroundColor(android.graphics.Color.WHITE);
            // Image IDs use the ordinal and caption IDs use ordinal plus 1000; for example,
            // ordinal 3 gives IDs 3 and 1003. The two ranges stay apart while there are fewer than
            // 1000 countries.
            imageView.setId(country.ordinal());
            imageView.setPadding(20, 20, 20, 20);

            linearLayout.addView(imageView);

            imageView.setOnClickListener(new CountryClickListener(this, country));

            textView = new TextView(this);
            textView.setId(country.ordinal() + 1000);
            textView.setTextSize(20);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setPadding(0, 10, 0, 100);
            textView.setTextColor(android.graphics.Color.BLACK);
            // The name is shown in the country's own locale, so a Locale for Germany yields
            // "Deutschland".
            textView.append(country.locale.getDisplayCountry(country.locale));

            linearLayout.addView(textView);
        }
    }
}
