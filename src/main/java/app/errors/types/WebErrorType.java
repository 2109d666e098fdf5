/*
 * Web load failures; each picks the alert text shown beside its code.
 */
package app.errors.types;

public enum WebErrorType {
    NETWORK_ERROR,
    WEBVIEW_COMPONENT_UPDATE,
    SSL_ERROR
}
