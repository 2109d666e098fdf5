package app;

/**
 * An activity that hosts the web app; the WebView clients and controller cast it back to Activity.
 */
public interface BaseWebActivity {
}
