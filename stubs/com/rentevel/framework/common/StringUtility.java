package com.rentevel.framework.common;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Stand-in for the maker's framework string helpers (not served by any registry).
 */
public class StringUtility {

    /**
     * Builds scheme://host/path; a path that is not a valid URI part throws IllegalArgumentException.
     */
    public static URI generateUri(String scheme, String host, String path) {
        try {
            return new URI(scheme, host, path, null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
