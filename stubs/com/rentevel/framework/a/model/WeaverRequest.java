package com.rentevel.framework.a.model;

import com.rentevel.framework.a.interfaces.WeaverRequestListener;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the maker's framework request (not served by any registry): a URI and its named
 * parameters in the order they were added; nothing calls the listener back.
 */
public class WeaverRequest {

    private final URI mUri;
    private final Map<String, Object> mParameters = new LinkedHashMap<String, Object>();

    public WeaverRequest(URI uri, WeaverRequestListener listener) {
        mUri = uri;
    }

    public void addParameter(String name, Object value) {
        mParameters.put(name, value);
    }

    public URI getUri() {
        return mUri;
    }

    public Map<String, Object> getParameters() {
        return mParameters;
    }
}
