/*
 * Plays a 3-2-1 countdown by fading in one digit image at a time with a count-down sound, then
 * starts the game and closes. onStart sets mCount to 3 and fades in the third image. Each fade
 * that ends lowers mCount and, one second later, starts the next digit. After the last digit it
 * logs an analytics event, calls GameController.playGame and finishes. All three Animation objects
 * report to this one listener, so mCount, not the animation passed in, decides which step comes
 * next.
 */
package com.rentevel.ydt.activity;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.rentevel.framework.common.Log;
import com.rentevel.ydt.R;
import com.rentevel.ydt.YdtApplication;
import com.rentevel.ydt.logic.GameController;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AnimationPopupActivity extends AbstractBaseActivity implements AnimationListener {

	Animation mAnimation1;
	Animation mAnimation2;
	Animation mAnimation3;
	private ImageView mNum1;
	private ImageView mNum2;
	private ImageView mNum3;
	/**
	 * Digits still to finish; onStart resets it to 3 each time the screen starts.
	 */
	private int mCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_animation);

		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// 载入动画
		mAnimation1 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		mAnimation2 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		mAnimation3 = AnimationUtils.loadAnimation(this, R.anim.fade_in);

		mAnimation1.setAnimationListener(this);
		mAnimation2.setAnimationListener(this);
		mAnimation3.setAnimationListener(this);

		// 使用ImageView显示动画

		mNum1 = (ImageView) findViewById(R.id.img_num1);
		mNum2 = (ImageView) findViewById(R.id.img_num2);
		mNum3 = (ImageView) findViewById(R.id.img_num3);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mCount = 3;
		mNum3.startAnimation(mAnimation3);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A digit still fading in and the steps still pending are dropped, so leaving the screen
		// starts no game; onStart runs the countdown again.
		mNum1.clearAnimation();
		mNum2.clearAnimation();
		mNum3.clearAnimation();
		getMainHandler().removeCallbacksAndMessages(null);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The sound plays at the start of each of the three fade-ins.
		getYdt().playSound(YdtApplication.SOUND_ID_COUNT_DOWN);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mCount--;
		// Trace: the '3' fade ends, mCount becomes 2 and the '2' fade starts 1 s later. When it
		// ends, mCount becomes 1 and the '1' fade starts. When that ends, mCount becomes 0 and the
		// else branch starts the game.
		if (mCount == 2) {
			getMainHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mAnimation3.setFillAfter(false);
					mNum2.startAnimation(mAnimation2);
				}
			}, 1000);

			Log.e("YDT", "---------------------------2");
		} else if (mCount == 1) {
			getMainHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mAnimation2.setFillAfter(false);
					mNum1.startAnimation(mAnimation1);
				}
			}, 1000);

			Log.e("YDT", "---------------------------1");
		} else {
			getMainHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					HashMap<String, String> map = new HashMap<String, String>();
					// "people" holds the friend-list size as a string, and the event value is the
					// total money.
					map.put("people", GameController.getInstance().getFriendList().size() + "");
					MobclickAgent.onEventValue(AnimationPopupActivity.this, "L0001", map, GameController.getInstance().getTotalMoney());
					// playGame runs before finish(), so it receives this activity as its argument
					// while the activity is still open.
					GameController.getInstance().playGame(AnimationPopupActivity.this);

					finish();
				}
			}, 1000);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
