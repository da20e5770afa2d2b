/*
 * Shows the outcome of one stored game, chosen by the "gameId" intent extra. It loads the game
 * through the DAO, fills the headline panels for one or two highlighted users, passes all users to
 * a grid adapter, and wires the share, history and back buttons. Sharing opens
 * SharingPopupActivity, and its result code, read in onActivityResult, picks WeChat, QQ or Weibo.
 * Before that, savePic captures the scroll view into a bitmap and a PNG file. The bitmap, its path
 * and its size are kept in fields, so every later share in the same activity reuses the first
 * capture.
 */
package com.rentevel.ydt.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevel.framework.common.ImageManager;
import com.rentevel.framework.common.Log;
import com.rentevel.ydt.R;
import com.rentevel.ydt.YdtApplication;
import com.rentevel.ydt.adapter.ResultListAdapter;
import com.rentevel.ydt.common.CommonUtility;
import com.rentevel.ydt.common.Constants;
import com.rentevel.ydt.common.SDcardUtility;
import com.rentevel.ydt.logic.data.GameDataItem;
import com.rentevel.ydt.logic.data.UserDataItem;
import com.rentevel.ydt.view.MyGridView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class ResultActivity extends AbstractBaseActivity {

    /**
     * Built and registered again on every Weibo share, not in onCreate.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;

    private Tencent mTencent;

    private ResultListAdapter mAdapter;

    private MyGridView mResultList;
    private GameDataItem mGame;

    private ImageView mHistory;
    /**
     * Stays null until the first savePic; after that, both this and mScreenShotUrl stay set for
     * the life of the activity.
     */
    private Bitmap mScreenShot = null;
    private String mScreenShotUrl = null;

    /**
     * Set only in savePic and used to keep the WeChat thumbnail in proportion, so they must be
     * filled before sendToWeiXin runs.
     */
    private int mScreenshotWidth;
    private int mScreenshotHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // Created up front so that sendToQQ can use it straight away.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                this.getApplicationContext());

        // Math.random() is below 1, so with three drawables the truncated index is always 0, 1 or
        // 2.
        int[] illustrationIds = new int[]{R.drawable.img_result_top_1,
                R.drawable.img_result_top_2, R.drawable.img_result_top_3};
        ((ImageView) findViewById(R.id.img_illustration))
                .setImageResource(illustrationIds[((int) (Math.random() * illustrationIds.length))]);

        long gameId = getIntent().getLongExtra("gameId", 0);
        // A missing extra reads as 0; only the toast is shown, and none of the views below are
        // bound, so the buttons get no listeners.
        if (gameId == 0) {
            Toast.makeText(this, "Invalid game id!", Toast.LENGTH_LONG).show();
        } else {
            Log.e("YDT", "game id=" + gameId);
            mGame = getGameDao().queryForId(gameId);

            mResultList = (MyGridView) findViewById(R.id.view_result_players);
            mHistory = (ImageView) findViewById(R.id.btn_big_history);
            mAdapter = new ResultListAdapter(this);

            // Result type 0 reads two users, index 0 for the baichi panel and index 1 for the
            // yuandatou panel; any other type reads only index 0 and hides the baichi panel.
            if (mGame.getResultType() == 0) {
                // 白吃和元大头的模式
                UserDataItem baichi = mGame.getUsers().get(0);
                UserDataItem yuandatou = mGame.getUsers().get(1);
                ((TextView) findViewById(R.id.money_yuandatou)).setText(yuandatou.getMoney() + "元");
                ((TextView) findViewById(R.id.money_baichi)).setText(baichi.getMoney() + "元");

                ImageManager.getInstantce().loadImageToImageView(yuandatou.getPicUrl(),
                        (ImageView) findViewById(R.id.img_yuandatou));
                ImageManager.getInstantce().loadImageToImageView(baichi.getPicUrl(),
                        (ImageView) findViewById(R.id.img_baichi));

                // Tells the adapter which layout mode applies to the same user list that is passed
                // in setData below.
                mAdapter.setHasBaichi(true);
            } else {
                // 尽元大头的模式
                UserDataItem yuandatou = mGame.getUsers().get(0);
                ((TextView) findViewById(R.id.money_yuandatou)).setText(yuandatou.getMoney() + "元");
                ImageManager.getInstantce().loadImageToImageView(yuandatou.getPicUrl(),
                        (ImageView) findViewById(R.id.img_yuandatou));

                findViewById(R.id.baichi_panel).setVisibility(View.GONE);
                mAdapter.setHasBaichi(false);
            }

            ((TextView) findViewById(R.id.total_money)).setText("本次消费总共" + mGame.getMoney() + "元");

            mAdapter.setData(mGame.getUsers());
            mResultList.setAdapter(mAdapter);

            // Both share buttons use this one listener. Request code 0 is not checked later,
            // because onActivityResult branches only on resultCode.
            View.OnClickListener share = new View.OnClickListener() {
                public void onClick(View v) {
                    startActivityForResult(new Intent(ResultActivity.this,
                                    SharingPopupActivity.class),
                            0);
                }
            };

            ImageView btnShare = (ImageView) findViewById(R.id.btn_share);
            btnShare.setOnClickListener(share);

            ImageView btnBigShare = (ImageView) findViewById(R.id.btn_big_share);
            btnBigShare.setOnClickListener(share);

            mHistory.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    startActivity(new Intent(ResultActivity.this, HistoryActivity.class));
                }
            });

            ImageView back = (ImageView) findViewById(R.id.btn_back);
            back.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    ResultActivity.this.onBackPressed();
                }
            });

            ((TextView) findViewById(R.id.text_baichi)).setText(
                    Constants.BAICHI_Slogan[(int)(Math.random() * Constants.BAICHI_Slogan.length)]);
            ((TextView) findViewById(R.id.text_yuandatou)).setText(
                    Constants.YUANDATOU_Slogan[(int)(Math.random() * Constants.YUANDATOU_Slogan.length)]);

            // The result sound plays only when the caller asks for it, so reopening a past game
            // from history can stay silent.
            if (getIntent().getBooleanExtra("playSound", false)) {
                getYdt().playSound(YdtApplication.SOUND_ID_RESULT);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent intent) {
        Log.e("YDT", "--------------" + requestCode + ":" + resultCode);

        // The capture runs before the switch, so it happens even for result codes that start no
        // share, such as a dismissed popup.
        savePic();

        // Codes 1 and 2 both go to WeChat with scene 0 or 1, 3 goes to QQ and 4 goes to Weibo; any
        // other code does nothing more.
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

    private void savePic() {
        // Captures only once. Later calls keep the same file, bitmap and size, even if the screen
        // has changed since.
        if (mScreenShot == null || mScreenShotUrl == null) {
            // The name comes from the current time in milliseconds, so each activity instance
            // writes a new file under the SD card root.
            mScreenShotUrl = SDcardUtility.getRootDir() + System.currentTimeMillis() + ".png";
            mScreenShot = CommonUtility.takeSnapshot(((ScrollView) findViewById(R.id.canvas)));
            // The size is recorded before saving and is later used for the thumbnail's aspect
            // ratio.
            mScreenshotWidth = mScreenShot.getWidth();
            mScreenshotHeight = mScreenShot.getHeight();
            CommonUtility.savePic(mScreenShot, mScreenShotUrl);
        }

    }

    private void sendToWeiXin(int scene) {
        // share to weixin
        HashMap<String, String> map = new HashMap<String, String>();
        if (scene == 0) {
            map.put("type", "微信");
        } else {
            map.put("type", "朋友圈");
        }
        // The analytics event is sent before the file check, so it is counted even when the share
        // stops early.
        MobclickAgent.onEvent(this, "L0004", map);

        // 检查文件路径
        File file = new File(mScreenShotUrl);
        // The share needs the saved PNG on disk. If it is missing, a toast shows the path and
        // nothing is sent.
        if (!file.exists()) {
            String tip = getString(R.string.txt_send_img_file_not_exist);
            Toast.makeText(this, tip + " path = " + mScreenShotUrl, Toast.LENGTH_LONG).show();
            return;
        }

        WXImageObject imgObj = new WXImageObject();
        // The full image travels by file path; only the small thumbnail below is carried as bytes.
        imgObj.setImagePath(mScreenShotUrl);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap bmp = BitmapFactory.decodeFile(mScreenShotUrl);
        // The width is fixed at 100 and the height keeps the ratio using integer division. For
        // example, a 720×1280 capture gives 1280*100/720 = 177, so the thumbnail is 100×177.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, mScreenshotHeight * 100/mScreenshotWidth, true);
        // The full-size decoded copy is freed as soon as the scaled copy exists.
        bmp.recycle();
        msg.thumbData = CommonUtility.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = CommonUtility.buildTransaction("img");
        req.message = msg;
        req.scene = scene;
        // The API object is created and registered with the app id on every share before sendReq.
        IWXAPI api = WXAPIFactory.createWXAPI(ResultActivity.this, "YOUR_WEIXIN_APP_ID", false);
        api.registerApp("YOUR_WEIXIN_APP_ID");
        api.sendReq(req);
    }

    private void sendToQQ() {
        // share to qq
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "QQ");
        MobclickAgent.onEvent(ResultActivity.this, "L0004", map);

        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        // QQ receives the local PNG path, so this relies on the file written by savePic.
        params.putString("imageLocalUrl", mScreenShotUrl);
        // Every callback returns at once, so the share outcome is never reported to the user.
        mTencent.shareToQQ(ResultActivity.this, params, new IUiListener() {
            public void onComplete(Object response) {
                return;
            }

            public void onError(UiError e) {
                return;
            }

            public void onCancel() {
                return;
            }
        });
    }

    private void sendToWeibo() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "微博");
        MobclickAgent.onEvent(ResultActivity.this, "L0004", map);


        // Created and registered on each call, which replaces any earlier instance.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();

        // If the Weibo app is missing, only a download listener with an empty onCancel is
        // registered, and nothing is shared.
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {

                public void onCancel() {
                }
            });
        } else {
            if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
                boolean result = false;
                int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
                ImageObject obj = new ImageObject();
                // Weibo gets the in-memory bitmap, not the saved file, so it depends on
                // mScreenShot being set by savePic.
                obj.setImageObject(mScreenShot);
                // The request type depends on the API level the installed app reports: a
                // multi-message request at or above 10351, otherwise a single-message request.
                // Both carry the same image.
                if (supportApi >= 10351) {
                    // 新接口
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    weiboMessage.imageObject = obj;
                    request.multiMessage = weiboMessage;
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    result = mWeiboShareAPI.sendRequest(request);
                } else {
                    // 老接口
                    SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                    WeiboMessage weiboMessage = new WeiboMessage();
                    weiboMessage.mediaObject = obj;
                    request.message = weiboMessage;
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    result = mWeiboShareAPI.sendRequest(request);
                }
                // The send result is only logged; the user is not told if it fails.
                Log.e("YDT", "-------------" + result);
            } else {
                // Shown when the installed app reports no API support.
                popCommonDialog1(R.string.txt_error_occured, R.string.txt_weibo_share_failed);
            }
        }
    }
}
