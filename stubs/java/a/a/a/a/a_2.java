/*
 * Stand-in for the support library's ResourcesCompat (shrinker name a.a.a.a.a_2): x() is getColor.
 */
package a.a.a.a;

import android.content.res.Resources;

public class a_2 {

    public static int x(Resources resources, int id, Resources.Theme theme) {
        // Always calls the themed framework getColor, without ResourcesCompat's branch for API
        // levels below 23.
        return resources.getColor(id, theme);
    }
}
