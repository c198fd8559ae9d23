/*
 * Binds player objects to on-screen views and tracks those views through shared lists in
 * MbsConfig. flashUi, imageUi and ClockUi each walk a player map in ApplicationContent, hand every
 * player a view and then call prepare on it. Web views are reused from allViewList by taking the
 * next one whose width is zero, while image and clock views are created fresh and added to the
 * shared layout. Each newly bound view is recorded in a "new" list, and moveView later promotes
 * these into the live lists, so it must run after the binding calls; clearAllView and clearView
 * then hide or tear down the live views.
 */
package com.fenrirex.playerUtil;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.util.Log;
import com.syrelix.base.view.ClockView;
import com.syrelix.base.view.ImageView;
import com.syrelix.base.view.TextView;
import com.syrelix.base.view.VideoView;
import com.syrelix.base.view.WebView;
import com.fenrirex.MbsActivity;
import com.fenrirex.player.ClockPlayer;
import com.fenrirex.player.FlashPlayer;
import com.fenrirex.player.ImgPlayer;
import com.fenrirex.playerCache.ApplicationContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 视图工具类
 *
 */
public class UiUtils {

	/**
	 * 渲染超文本
	 */
	public static boolean flashUi() {
		Log.i("MbsActivity", "start com.fenrirex.util.UiUtils.flashUi");
		// x stays false if any player throws; players handled before the failure keep their views
		// and prepared state, since nothing is rolled back.
		boolean x = false;
		try {
			View pre = null;
			View view = null;
			for (Map.Entry<String, FlashPlayer> entry : ApplicationContent.mapFlashPlayer
					.entrySet()) {
				// pre is the view given to the previous player, so getFlashView searches only
				// after it; on the first pass pre is null and the search starts at the head of
				// allViewList.
				pre = view;
				FlashPlayer flashPlayer = entry.getValue();
				// When no free web view remains, getFlashView returns null and this player is
				// given a null view.
				flashPlayer.setView(getFlashView(pre));
				view = flashPlayer.getView();
				System.out.println(view+"~~~~~~~~~~~~~~~~~~~");
				flashPlayer.prepare();
			}
			x = true;
		} catch (Exception e) {
			Log.e("MbsActivity", "start com.fenrirex.util.UiUtils.flashUi"
					+ e.getMessage());
			e.printStackTrace();
		}
		return x;
	}

	/**
	 * 获得 pre 之后第一个未使用（宽度为 0）的视图
	 */
	public static WebView getFlashView(View pre) {
		WebView view = null;
		boolean find = false;
		// find is true from the start when pre is null, otherwise only once the loop has passed
		// pre. Example: [A(w=300), B(w=0), C(w=0)] with pre=null returns B; with pre=B, the width
		// test at B fails because find is still false, so C is returned. The view equal to pre is
		// never returned.
		for (int i = 0; i < MbsConfig.allViewList.size(); i++) {
			view = MbsConfig.allViewList.get(i);
			if (pre == null) {
				find = true;
			}
			// The cast requires every view in allViewList to carry AbsoluteLayout params; a width
			// of 0 is the free marker that clearView sets again when it releases a web view.
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
			if (lp.width == 0 && find) {
				// Recorded so that moveView can later promote it into webViewList.
				MbsConfig.newWebViewList.add(view);
				return view;
			}
			if (pre != null) {
				if (view.equals(pre)) {
					find = true;
				}
			}
		}
		// Reached when no zero-width view follows pre, including when pre is not in the list at
		// all.
		return null;
	}

	/**
	 * 创建新视图
	 */
	public static ImageView getImageView(View pre) {
		// pre is not used; every call makes a new view, records it for moveView and attaches it to
		// the shared absolute layout.
		final ImageView view = new ImageView(MbsConfig.context);
		MbsConfig.newImageViewList.add(view);
		MbsConfig.absoluteLayout.addView(view);
		return view;
	}

	/**
	 * 创建新视图
	 */
	public static ClockView getClockView(View pre) {
		// Unlike getFlashView, nothing is reused: each call adds a new clock view to the layout
		// and to newClockViewList.
		final ClockView view = new ClockView(MbsConfig.context);
		MbsConfig.newClockViewList.add(view);
		MbsConfig.absoluteLayout.addView(view);
		return view;
	}

	/**
	 * 渲染图片
	 */
	public static boolean imageUi() {
		Log.i("MbsActivity", "start com.fenrirex.util.UiUtils.imageUi");
		boolean x = false;
		View pre = null;
		View view = null;
		try {
			for (Map.Entry<String, ImgPlayer> entry : ApplicationContent.mapImgPlayer
					.entrySet()) {
				// pre is passed on as in flashUi, but getImageView ignores it.
				pre = view;
				ImgPlayer imgPlayer = entry.getValue();
				imgPlayer.setView(getImageView(pre));
				view = imgPlayer.getView();
				imgPlayer.prepare();
			}
			x = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("MbsActivity", "start com.fenrirex.util.UiUtils.imageUi"
					+ e.getMessage());
		}
		return x;
	}

	/**
	 * 渲染时钟
	 */
	public static boolean ClockUi() {
		Log.i("MbsActivity", "start com.fenrirex.util.UiUtils.imageUi");
		boolean x = false;
		View pre = null;
		View view = null;
		try {
			// A player that throws stops the loop and the method returns false, as in imageUi.
			for (Map.Entry<String, ClockPlayer> entry : ApplicationContent.mapClkPlayer
					.entrySet()) {
				pre = view;
				ClockPlayer clkPlayer = entry.getValue();
				clkPlayer.setView(getClockView(pre));
				view = clkPlayer.getView();
				clkPlayer.prepare();
			}
			x = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("MbsActivity", "start com.fenrirex.util.UiUtils.imageUi"
					+ e.getMessage());
		}
		return x;
	}

	/**
	 * 视图切换
	 */
	public static void moveView() {
		Log.i("MbsActivity", "start com.fenrirex.util.UiUtils.moveView");
		// Each of the five loops below copies views from a new list into its live list unless
		// ApplicationContent.oldViews already holds them; duplicates already in the live list are
		// not checked.
		for (int i = 0; i < MbsConfig.newWebViewList.size(); i++) {
			if (!ApplicationContent.oldViews.contains(MbsConfig.newWebViewList
					.get(i))) {
				MbsConfig.webViewList.add(MbsConfig.newWebViewList.get(i));
			}
		}
		for (int i = 0; i < MbsConfig.newImageViewList.size(); i++) {
			if (!ApplicationContent.oldViews.contains(MbsConfig.newImageViewList
					.get(i))) {
				MbsConfig.imageViewList.add(MbsConfig.newImageViewList.get(i));
			}
		}
		for (int i = 0; i < MbsConfig.newVideoViewList.size(); i++) {
			if (!ApplicationContent.oldViews.contains(MbsConfig.newVideoViewList
					.get(i))) {
				MbsConfig.videoViewList.add(MbsConfig.newVideoViewList.get(i));
			}
		}
		for (int i = 0; i < MbsConfig.newTextViewList.size(); i++) {
			if (!ApplicationContent.oldViews.contains(MbsConfig.newTextViewList
					.get(i))) {
				MbsConfig.textViewList.add(MbsConfig.newTextViewList.get(i));
			}
		}
		for (int i = 0; i < MbsConfig.newClockViewList.size(); i++) {
			if (!ApplicationContent.oldViews
					.contains(MbsConfig.newClockViewList.get(i))) {
				MbsConfig.clockViewList.add(MbsConfig.newClockViewList.get(i));
			}
		}
		// Emptying the new lists means the next binding round starts from nothing, and a second
		// call without new binding adds nothing.
		MbsConfig.newWebViewList.clear();
		MbsConfig.newImageViewList.clear();
		MbsConfig.newVideoViewList.clear();
		MbsConfig.newTextViewList.clear();
		MbsConfig.newClockViewList.clear();
	}

	/**
	 * @param z 0 隐藏，否则清理
	 */
	public static void clearAllView(int z) {
		Log.i("MbsActivity", "start com.fenrirex.util.UiUtils.clearAllView z="+z);
		// The five live lists are first copied into one snapshot, because clearView removes views
		// from those lists and walking them directly would skip elements as indices shift.
		List<View> listView = new ArrayList<View>();
		listView.addAll(MbsConfig.webViewList);
		listView.addAll(MbsConfig.imageViewList);
		listView.addAll(MbsConfig.videoViewList);
		listView.addAll(MbsConfig.textViewList);
		listView.addAll(MbsConfig.clockViewList);
		for (int i = 0; i < listView.size(); i++) {
			View view = listView.get(i);
			// 0 only hides the view and leaves it in its list; any other value runs clearView,
			// which stops the view and drops it from its list.
			if (z == 0) {
				view.setVisibility(View.GONE);
			} else {
				clearView(view);
			}
		}
	}

	/**
	 * 清理视图
	 */
	public static void clearView(View view) {
		Log.i("MbsActivity", "start com.fenrirex.util.UiUtils.clearView view"+String.valueOf(view.getClass()));
		// Web views stay in the layout and are only blanked and shrunk to 0x0, so getFlashView can
		// hand them out again; the other view types are removed outright.
		if (view instanceof WebView) {
			WebView wv = (WebView) view;
			wv.stop();
			wv.pauseTimers();
			wv.stopLoading();
			wv.loadData("<a></a>", "text/html", "utf-8");
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) wv
					.getLayoutParams();
			// Zero width is the marker getFlashView looks for when choosing a free web view.
			lp.width = 0;
			lp.height = 0;
			wv.setLayoutParams(lp);
			MbsConfig.webViewList.remove(wv);
		} else if (view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			iv.stop();
			iv.setImageBitmap(null);
			// Detached views are not reused; the next round creates new ones through getImageView
			// or getClockView.
			MbsConfig.absoluteLayout.removeView(iv);
			MbsConfig.imageViewList.remove(view);
		} else if (view instanceof ClockView) { 
			ClockView iv = (ClockView) view;
			iv.stop();
			MbsConfig.absoluteLayout.removeView(iv);
			MbsConfig.clockViewList.remove(view);
		} else if (view instanceof VideoView) {
			VideoView vv = (VideoView) view;
			vv.stopPlayback();
			vv.setVideoPath(null);
			vv.setVideoURI(null);
			MbsConfig.absoluteLayout.removeView(vv);
			MbsConfig.videoViewList.remove(view);
		} else if (view instanceof TextView) {
			TextView tv = (TextView) view;
			tv.stop();
			try {
				// Text views are removed through MbsActivity's window manager rather than the
				// absolute layout; a failure is only printed, so the list removal below still
				// runs.
				MbsActivity.wmManager.removeViewImmediate(tv);
			} catch (Exception e) {
				e.printStackTrace();
			}
			MbsConfig.textViewList.remove(view);
		}
	}

	/**
	 * 所有播放器是否播放完毕
	 */
	public static boolean allOver() {
		Log.i("MbsActivity", "start com.fenrirex.util.UiUtils.allOver");
		boolean x = false;
		// True only on exact equality, so a count above the map size also returns false.
		if (MbsConfig.allOver == ApplicationContent.mapBasePlayer.size()) {
			x = true;
		}
		return x;
	}
}
