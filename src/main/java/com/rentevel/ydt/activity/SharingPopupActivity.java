/*
 * Full-screen share picker that returns the user's choice to SettingsActivity through its result
 * code and then closes. The four share buttons set codes 1 to 4 (WeChat chat, WeChat moments, QQ,
 * Weibo), matching the switch in SettingsActivity.onActivityResult. Cancel finishes without
 * setting a result, so the caller receives RESULT_CANCELED and shares nothing.
 */
package com.rentevel.ydt.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;

import com.rentevel.ydt.R;

public class SharingPopupActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing);
        // The window is stretched to fill the whole screen after the content view is set.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        findViewById(R.id.btn_share_mm).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each code must stay in step with the cases in SettingsActivity.onActivityResult,
                // or the tap shares to the wrong platform or to none.
                setResult(1);
                finish();
            }

        });
        findViewById(R.id.btn_share_moments).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(2);
                finish();
            }

        });
        findViewById(R.id.btn_share_qq).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(3);
                finish();
            }

        });
        findViewById(R.id.btn_share_weibo).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(4);
                finish();
            }

        });

        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
            
        });
    }
}
