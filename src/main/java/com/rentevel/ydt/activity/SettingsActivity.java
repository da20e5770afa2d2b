/*
 * Settings screen that sends menu rows to friend management, rules, feedback and sharing, and
 * toggles one stored boolean preference. Sharing is a round trip: the share row starts
 * SharingPopupActivity for a result, and onActivityResult maps the returned code to a WeChat, QQ
 * or Weibo share method. Each share method first logs the same analytics event with a type label,
 * then builds and sends a message through that platform's SDK. The toggle keeps mHasBaichi, the
 * checkbox and the stored value in step.
 */
package com.rentevel.ydt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

import com.rentevel.framework.common.Log;
import com.rentevel.ydt.R;
import com.rentevel.ydt.common.CommonUtility;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends AbstractBaseActivity {

    /**
     * Landing link used as the WeChat web page target and the Weibo action URL; the QQ share does
     * not use it.
     */
    private static final String URL = "http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=11346460&from=timeline&isTimeline=true&actionFlag=0&params=pname%3Dcom.rentevel.ydt%26versioncode%3D2%26channelid%3D%26actionflag%3D0&isappinstalled=1";

    // 微博客户端接口
    private IWeiboShareAPI mWeiboShareAPI = null;

    /**
     * Private preference file opened in onCreate that holds the "hasBaichi" flag; the new-feature
     * badge flag is read and written through the no-argument getSharedPreferences() instead.
     */
    private SharedPreferences mSharedPreferences;

    // 腾讯客户端接口
    private Tencent mTencent;

    /**
     * In-memory copy of the stored "hasBaichi" flag; after onCreate loads it, only switchHasBaichi
     * changes it.
     */
    private boolean mHasBaichi = false;
    private CheckBox mHasBaichiCheckBox = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mSharedPreferences = getSharedPreferences("yuandatou", Context.MODE_PRIVATE);
        // The QQ share client is created once here and reused by every sendToQQ call.
        mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", this.getApplicationContext());

        // A missing key defaults to true, so a fresh install starts with the option on and the box
        // ticked.
        mHasBaichi = mSharedPreferences.getBoolean("hasBaichi", true);
        mHasBaichiCheckBox = (CheckBox)this.findViewById(R.id.checkbox_has_baichi);
        // The checkbox is made unclickable so taps go to the menu_has_baichi row, whose handler
        // flips state through switchHasBaichi; a direct tick would let the box drift from
        // mHasBaichi and the stored value.
        mHasBaichiCheckBox.setClickable(false);
        mHasBaichiCheckBox.setChecked(mHasBaichi);

        findViewById(R.id.menu_manage_friend).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, FriendManagementActivity.class));
            }

        });

        findViewById(R.id.menu_rules).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, RulesActivity.class));
            }

        });
        findViewById(R.id.menu_user_feedback).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FeedbackAgent agent = new FeedbackAgent(SettingsActivity.this);
                agent.setWelcomeInfo("您好，请留下您对冤大头的宝贵建议或者意见，我们将及时处理并回复！谢谢！");
                agent.startFeedbackActivity();
            }

        });
        findViewById(R.id.menu_share_app).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 0 is not checked in onActivityResult; only the result code chosen
                // in the popup decides what happens.
                startActivityForResult(new Intent(SettingsActivity.this, SharingPopupActivity.class), 0);
            }

        });
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
            
        });
        
        findViewById(R.id.menu_has_baichi).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
		    	// Marks the new-feature badge as seen before toggling; the badge's visibility is
		    	// only decided in onCreate, so it stays on screen until the activity is created
		    	// again.
		    	SharedPreferences pref = getSharedPreferences();    	
		    	SharedPreferences.Editor edit = pref.edit();
		    	edit.putInt("new_function_2.5_2", 1);		    	
		    	edit.commit();
		    	switchHasBaichi();
			}        	
        });
        
    	// 0 means the row was never tapped, since a missing key defaults to 0, so the new-feature
    	// badge is shown.
    	if(getSharedPreferences().getInt("new_function_2.5_2", 0) == 0){
    		findViewById(R.id.img_new_1).setVisibility(View.VISIBLE);
    	}        
    }
    
    /**
     * Flips the flag and updates the checkbox, the stored preference and a toast together;
     * commit() writes synchronously before the toast is shown. Example: stored false, a tap makes
     * it true, the box is ticked and txt_has_baichi is shown.
     */
    private void switchHasBaichi(){
    	mHasBaichi = !mHasBaichi;
    	mHasBaichiCheckBox.setChecked(mHasBaichi);
        mSharedPreferences.edit().putBoolean("hasBaichi", mHasBaichi).commit();
        if(mHasBaichi){
        	showToast(R.string.txt_has_baichi);
        }else{
        	showToast(R.string.txt_no_baichi);
        }    	
    }


    /**
     * Maps result codes set by SharingPopupActivity: 1 is a WeChat chat (scene 0), 2 is WeChat
     * moments (scene 1), 3 is QQ and 4 is Weibo. Any other code, such as RESULT_CANCELED (0) from
     * the popup's cancel button or the back key, matches no case, so nothing is shared.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        Log.e("YDT", "--------------" + reqCode + ":" + resultCode);
        switch (resultCode) {
            case 1:
                sendToWeiXin(0);
                break;
            case 2:
                sendToWeiXin(1);
                break;
            case 3:
                sendToQQ();
                break;
            case 4:
                sendToWeibo();
                break;
        }
    }

    /**
     * scene is passed straight into req.scene: 0 targets a chat, and any other value is labelled
     * as moments in the analytics map.
     */
    private void sendToWeiXin(int scene) {
        Map<String, String> map = new HashMap<String, String>();
        if (scene == 0) {
            map.put("type", "微信");
        } else {
            map.put("type", "朋友圈");
        }
        // All three share methods log the same event id L0006; only the "type" value tells them
        // apart.
        MobclickAgent.onEvent(SettingsActivity.this, "L0006", map);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = URL;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "冤大头：史上最有趣的买单利器";
        msg.description = "你组局，我点菜，他买单！随机AA，看看谁是冤大头。";

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The logo is decoded and compressed to JPEG at full quality into a byte array, which
        // becomes the message thumbnail.
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.logo120);
        b.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        msg.thumbData = baos.toByteArray(); // 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = CommonUtility.buildTransaction("webpage");
        req.message = msg;
        // 0: 微信会话, 1: 朋友圈
        req.scene = scene;

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        // A new API instance is created and registered on each share, so no WeChat client is kept
        // in the activity; the return value of sendReq is not checked.
        api.sendReq(req);
    }

    /**
     * Shares a title, a summary, a remote icon and a site link to QQ through mTencent; every
     * listener callback is empty, so completion, cancel and error are all ignored.
     */
    private void sendToQQ() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "QQ");
        MobclickAgent.onEvent(SettingsActivity.this, "L0006", map);

        final Bundle params = new Bundle();
        params.putInt("req_type", 6);
        params.putString("title", "冤大头：史上最有趣的买单利器");
        params.putString("summary", "你组局，我点菜，他买单！随机AA，看看谁是冤大头。");
        params.putString("imageUrl", "http://pp.myapp.com/ma_icon/0/icon_11346460_21027336_1430813365/96");
        params.putString("appName", "冤大头");
        params.putString("site", "http://www.baidu.com");
        mTencent.shareToQQ(this, params, new IUiListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object arg0) {
            }

            @Override
            public void onError(UiError arg0) {
            }
        });
    }

    /**
     * Creates and registers a new Weibo API on each call and stores it in mWeiboShareAPI. If Weibo
     * is not installed, it only registers a download listener and sends nothing. If Weibo is
     * installed but reports no share API support, it also sends nothing.
     */
    private void sendToWeibo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "微博");
        MobclickAgent.onEvent(SettingsActivity.this, "L0006", map);

        // 创建微博 SDK 接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // 注册第三方应用到微博
        mWeiboShareAPI.registerApp();

        // 如果未安装微博，则提示下载
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                }
            });
        } else {
            // 检查微博应用是否支持发socialshare
            if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
                int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();

                // 创建网页消息
                WebpageObject mediaObject = new WebpageObject();
                mediaObject.identify = Utility.generateGUID();
                mediaObject.title = "冤大头：史上最有趣的买单利器";
                mediaObject.description = "你组局，我点菜，他买单！随机AA，看看谁是冤大头。";
                mediaObject.setThumbImage(((BitmapDrawable) getResources().getDrawable(R.drawable.logo120)).getBitmap());
                mediaObject.actionUrl = URL;
                mediaObject.defaultText = "你组局，我点菜，他买单！随机AA，看看谁是冤大头。";

                // 创建文本消息
                TextObject text = new TextObject();
                text.text = "你组局，我点菜，他买单！随机AA，看看谁是冤大头。";

                // 创建图片消息
                ImageObject image = new ImageObject();
                image.setImageObject(((BitmapDrawable) getResources().getDrawable(R.drawable.img_share)).getBitmap());

                boolean result;
                // Clients reporting a support level of 10351 or higher get one multi-message
                // carrying text, image and web page; lower levels get a single message with only
                // the web page.
                if (supportApi >= 10351) {
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    weiboMessage.textObject = text;
                    weiboMessage.imageObject = image;
                    weiboMessage.mediaObject = mediaObject;
                    request.multiMessage = weiboMessage;
                    // The transaction id is the current time in milliseconds.
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    result = mWeiboShareAPI.sendRequest(request);
                } else {
                    SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                    WeiboMessage weiboMessage = new WeiboMessage();
                    weiboMessage.mediaObject = mediaObject;
                    request.message = weiboMessage;
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    result = mWeiboShareAPI.sendRequest(request);
                }
                // The send result is only logged; the user gets no feedback either way.
                Log.e("YDT", "-------------" + result);
            }
        }
    }

}
