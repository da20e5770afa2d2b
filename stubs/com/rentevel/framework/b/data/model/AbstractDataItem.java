package com.rentevel.framework.b.data.model;

import android.net.Uri;

import java.io.Serializable;

/**
 * Stand-in for the maker's framework base of stored items (not served by any registry).
 */
public abstract class AbstractDataItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract Uri getUri();
}
