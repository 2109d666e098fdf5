/*
 * Lists the selectable countries, each pairing a URL string resource, a flag drawable and a
 * Locale; NONE has no flag (0) and takes the default locale once, when the enum is loaded.
 */
package app.download;

import com.britera.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public enum Country {
    NONE(R.string.app_url, 0, Locale.getDefault()),
    FRANCE(R.string.app_url_fr, R.drawable.france, Locale.FRANCE),
    GERMANY(R.string.app_url_de, R.drawable.germany, Locale.GERMANY),
    UNITED_KINGDOM(R.string.app_url_uk, R.drawable.united_kingdom, Locale.UK),
    CAMEROON(R.string.app_url_cm, R.drawable.cameroon, new Locale("fr", "CM")),
    BENIN(R.string.app_url_bj, R.drawable.benin, new Locale("fr", "BJ"));

    public final int urlRes;
    public final Locale locale;
    public final int flagRes;

    Country(int urlRes, int flagRes, Locale locale) {
        this.urlRes = urlRes;
        this.flagRes = flagRes;
        this.locale = locale;
    }

    /**
     * Maps names to constants in input order, keeping duplicates; valueOf throws
     * IllegalArgumentException for any name that is not an exact constant name, e.g. "France"
     * instead of "FRANCE".
     */
    public static List<Country> valuesForNames(List<String> names) {
        List<Country> list = new ArrayList<>();
        for (String name : names) {
            list.add(Country.valueOf(name));
        }
        return list;
    }
}
