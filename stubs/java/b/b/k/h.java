/*
 * Stand-in for the support library's compat activity (shrinker name b.b.k.h): a plain Activity.
 */
package b.b.k;

import android.app.Activity;

/**
 * Unlike AppCompatActivity, needs no AppCompat theme and adds no delegate.
 */
public class h extends Activity {
}
