/*
 * Handles a flag tap: it saves the country, starts the web view activity with CLEAR_TOP, which
 * clears activities above an instance already in the task, and finishes the picker so back does
 * not lead to it.
 */
package app;

import android.content.Intent;
import android.view.View;

import app.download.Country;

import com.britera.android.BriteraWebViewActivity;
import com.britera.android.SelectCountryActivity;

/**
 * A tap on a flag saves that country and opens the web app on its address.
 */
public class CountryClickListener implements View.OnClickListener {
    public final SelectCountryActivity activity;
    public final Country country;

    public CountryClickListener(SelectCountryActivity activity, Country country) {
        this.activity = activity;
        this.country = country;
    }

    @Override
    public void onClick(View view) {
        SelectCountryActivity.saveCountry(activity, country);
        Intent intent = new Intent(activity, BriteraWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
