/*
 * Routes integer message codes from the rest of the app to ad, feature-view, store-rating,
 * more-games and loading-screen actions, running them on the thread whose looper this handler is
 * bound to. Ad actions return without effect while mainActivity.adsInit is false. Feature-view
 * show and hide requests are passed on as new messages to the Platform handler, and the show codes
 * carry one of three bottom-strip rectangles. The fake-loading view is registered once through
 * SetFakeLoading and released when code 0 hides it.
 */
package com.yx.boxinghero;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.helper.DoodleAds;
import com.doodlemobile.platformmini.MoreGamesActivity;
import com.doodlemobile.platformmini.Platform;
import com.unity3d.player.UnityPlayer;

public class MyHandler extends Handler {
	private Activity activity;
	private MainActivity mainActivity = null;

	private RelativeLayout fakeLoading;

	/**
	 * Bottom strips 75 pixels tall (y 405 to 480): a centered one spanning x 200 to 600, plus left
	 * and right halves of an 800-wide area, each sent as the message object to the Platform
	 * handler.
	 */
	private Rect FEATURE_VIEW_RECT_BOTTOM = new Rect(200, 405, 600, 480);
	private Rect FEATURE_VIEW_RECT_BOTTOM_left = new Rect(0, 405, 400, 480);
	private Rect FEATURE_VIEW_RECT_BOTTOM_right = new Rect(400, 405, 800, 480);

	private boolean isFirstShowFullScreenSmall = true;

	public MyHandler(Activity activity, MainActivity mainActivity) {
		this.activity = activity;
		this.mainActivity = mainActivity;
	}

	public void SetFakeLoading(RelativeLayout _fakeLoading, boolean _isRelativeLoading) {
		// Only the first registered view is kept, and later calls are ignored until code 0 hides
		// it and clears the field. Relative mode moves only the centered strip's top, from 405 to
		// 410.
		if (fakeLoading != null) return;

		if (_isRelativeLoading) {
			FEATURE_VIEW_RECT_BOTTOM = new Rect(200, 410, 600, 480);
		}

		this.fakeLoading = _fakeLoading;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 3:
				_internalMoreGames();
				break;
			case 4:
				_internalRating();
				break;
			case 5:
				_internalShowFullScreenSmall();
				break;
			case 10:
				_internalCloseFullScreen();
				break;
			case 1:
				_internalShowFeatureView();
				break;
			case 2:
				_internalHideFeatureView();
				break;
			case 0:
				_internalHideFakeLoading();
				break;
			case 11:
				_internalShowFeatureView_left();
				break;
			case 12:
				_internalShowFeatureView_right();
				break;
			case 13:
				// Video ads start only when ads are initialized. Unity's platform object is then
				// told the flow began, with an empty argument.
				if (mainActivity.adsInit) {
					DoodleAds.showVideoAds();
					UnityPlayer.UnitySendMessage(MainActivity.UnityPlatformObjName, "OnVideoAdsFlowStart", "");
				}
				break;
			case 7:
				_internalHideFullScreenSmall();
				break;
			case 6:
				_internalShowFullScreenExitSmall();
				break;
		}
	}

	private void _internalShowFullScreenSmall() {
		Log.w("tag", "show full screen small!");
		try {
			// the first request is skipped
			if (isFirstShowFullScreenSmall) {
				isFirstShowFullScreenSmall = false;
				return;
			}

			// The skip flag is already cleared at this point, so if ads were not ready, the next
			// request can still show.
			if (!mainActivity.adsInit) return;

			DoodleAds.showInterstitial();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void _internalShowFullScreenExitSmall() {

	}

	private void _internalCloseFullScreen() {

	}

	private void _internalHideFullScreenSmall() {

	}

	private void _internalHideFakeLoading() {
		try {
			// With no view registered, the null dereference is caught and printed. Clearing the
			// field afterwards lets SetFakeLoading accept a new view.
			fakeLoading.setVisibility(View.GONE);
			fakeLoading = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isFakeLoadingShowing(){
		boolean ret = false;
		if (fakeLoading != null){
			ret = (fakeLoading.getVisibility() == View.VISIBLE);
			Log.e("tag", "fakeLoading is showing: " + ret);
		}
		return ret;
	}

	private void _internalRating() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The market scheme opens this package's store listing. When no app can handle it, the
		// exception falls through to a toast.
		intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(activity, "Market Not Work", Toast.LENGTH_LONG).show();
		}

	}

	private void _internalShowFeatureView() {
		Log.w("tag", "show feature view!");
		try {
			if (!mainActivity.adsInit) return;
			Message msg = Message.obtain(Platform.getHandler(Platform.getActivity()), 5, FEATURE_VIEW_RECT_BOTTOM);
			Platform.getHandler(Platform.getActivity()).sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void _internalShowFeatureView_left() {
		Log.w("tag", "show feature view!");
		try {
			if (!mainActivity.adsInit) return;
			Message msg = Message.obtain(Platform.getHandler(Platform.getActivity()), 5, FEATURE_VIEW_RECT_BOTTOM_left);
			Platform.getHandler(Platform.getActivity()).sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void _internalShowFeatureView_right() {
		Log.w("tag", "show feature view!");
		try {
			if (!mainActivity.adsInit) return;
			Message msg = Message.obtain(Platform.getHandler(Platform.getActivity()), 5, FEATURE_VIEW_RECT_BOTTOM_right);
			Platform.getHandler(Platform.getActivity()).sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void _internalHideFeatureView() {
		if (!mainActivity.adsInit) return;
		Log.w("tag", "close feature view!");
		try {
			Platform.getHandler(Platform.getActivity()).sendEmptyMessage(6);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void _internalMoreGames() {
		try {
			Log.i("tag", "startMoreGamesActivity");
			Intent intent = new Intent(activity, MoreGamesActivity.class);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
			throw error;
		}
	}
}
