package com.rentevel.framework.a.api;

import android.content.Context;
import android.util.Log;

import com.rentevel.framework.a.model.WeaverRequest;

/**
 * Plain stand-in for the maker's bus to the game's online service, which is not rebuilt here:
 * it logs each request's URI and parameters under the tag "WeaverService"; nothing in this
 * program receives them.
 */
public class WeaverService {

    private static final WeaverService gInstance = new WeaverService();

    public static WeaverService getInstance() {
        return gInstance;
    }

    public void init(Context context) {
        Log.i("WeaverService", "init " + context.getPackageName());
    }

    public void dispatchRequest(WeaverRequest request) {
        Log.i("WeaverService", request.getUri() + " " + request.getParameters());
    }
}
