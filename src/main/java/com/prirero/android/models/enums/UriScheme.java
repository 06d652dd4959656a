package com.prirero.android.models.enums;

/**
 * The URI schemes a document location may use.
 */
public enum UriScheme {
    FILE,
    HTTP,
    HTTPS;

    /**
     * The scheme of the URI, matched without case, e.g. "https://host/a.pdf" gives HTTPS.
     *
     * @throws IllegalArgumentException when the URI has no scheme or another one
     */
    public static UriScheme fromUriString(String uriString) {
        int colon = uriString == null ? -1 : uriString.indexOf(':');
        if (colon > 0) {
            String scheme = uriString.substring(0, colon);
            for (UriScheme uriScheme : values()) {
                if (uriScheme.name().equalsIgnoreCase(scheme)) {
                    return uriScheme;
                }
            }
        }
        throw new IllegalArgumentException("Unsupported URI scheme: " + uriString);
    }
}
