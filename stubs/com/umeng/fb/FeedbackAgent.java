package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the feedback service, which is not rebuilt here: logs the welcome text it is
 * handed and the start of the feedback screen under the tag "FeedbackAgent".
 */
public class FeedbackAgent {

    private String mWelcomeInfo;

    public FeedbackAgent(Context context) {
    }

    public void setWelcomeInfo(String welcomeInfo) {
        mWelcomeInfo = welcomeInfo;
    }

    public void startFeedbackActivity() {
        Log.i("FeedbackAgent", "feedback started, welcome: " + mWelcomeInfo);
    }
}
