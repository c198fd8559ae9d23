/*
 * Plays video materials one after another in a VideoView placed in an AbsoluteLayout. prepare
 * positions and sizes the view, sets the file path under MbsConfig.sourcelist and leaves the view
 * hidden. start plays the video and shows the view only while MbsConfig.imageShow is null. next
 * wraps index, reloads path, scale and play time, and starts at once. isRun is a stall check that
 * keeps its state in three fields to spot a playback position that stops moving.
 */
package com.fenrirex.player;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.MaterialModel;
import com.syrelix.base.util.Log;
import com.syrelix.base.view.VideoView;

import java.util.List;

public class VideoPlayer extends BasePlayer {

	/**
	 * preIndex, prePlayerTime and errorCount carry isRun's state from one call to the next.
	 */
	private int preIndex = 0;
	private long prePlayerTime = 0;
	private int errorCount = 0;

	public VideoPlayer() {
	}

	public VideoPlayer(List<MaterialModel> list) {
		super(list);
	}

	public void start() {
		Log.i("MbsActivity",
				"start com.fenrirex.player.VideoPlayer.start");
		VideoView videoView = (VideoView) view;
		videoView.start();
		if (MbsConfig.imageShow == null) {
			videoView.setVisibility(View.VISIBLE);
		}
	}

	public void stop() {
		Log.i("MbsActivity",
				"start com.fenrirex.player.VideoPlayer.stop");
		VideoView videoView = (VideoView) view;
		videoView.stopPlayback();
	}

	public void pause() {
		Log.i("MbsActivity",
				"start com.fenrirex.player.VideoPlayer.pause");
		VideoView videoView = (VideoView) view;
		videoView.pause();
	}

	public void release() {
		Log.i("MbsActivity",
				"start com.fenrirex.player.VideoPlayer.release");
	}

	public void prepare() {
		Log.i("MbsActivity",
				"start com.fenrirex.player.VideoPlayer.prepare");
		VideoView videoView = (VideoView) view;
		MaterialModel modelTemp = fileModel.get(index);
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) videoView
				.getLayoutParams();
		params.x = modelTemp.getX();
		params.y = modelTemp.getY();
		params.width = modelTemp.getW();
		params.height = modelTemp.getH();
		// The scale gets the same geometry as the layout params set just above.
		videoView.setVideoScale(modelTemp.getX(), modelTemp.getY(),
				modelTemp.getW(), modelTemp.getH());
		videoView.setVideoPath(MbsConfig.sourcelist + modelTemp.getF());
		videoView.setLayoutParams(params);
		videoView.setVisibility(View.INVISIBLE);
		videoView.setPlayerTime(modelTemp.getPlayTime());
		// Increments the shared MbsConfig.allOver counter once per prepare call.
		MbsConfig.allOver++;
	}

	public void next() {
		Log.i("MbsActivity",
				"start com.fenrirex.player.VideoPlayer.next");
		index += 1;
		if (index >= fileModel.size()) {
			index = 0;
		}
		VideoView videoView = (VideoView) view;
		MaterialModel modelTemp = fileModel.get(index);
		videoView.setVideoScale(modelTemp.getX(), modelTemp.getY(),
				modelTemp.getW(), modelTemp.getH());
		videoView.setVideoPath(MbsConfig.sourcelist + modelTemp.getF());

		videoView.setPlayerTime(modelTemp.getPlayTime());
		videoView.start();
		// next does not change visibility, so the view keeps whatever visibility it already had.
		videoView.setFocusable(false);
		videoView.setFocusableInTouchMode(false);
	}

	@Override
	public boolean isRun() {
		Log.i("MbsActivity",
				"start com.fenrirex.player.VideoPlayer.isRun");
		VideoView videoView = (VideoView) view;
		boolean isRun = false;
		// A null view reports not running.
		if (view != null) {
			try {
				isRun = true;
				// playback counts as stalled when the position has not moved for more than two checks
				if (preIndex == index) {
					if (prePlayerTime == videoView.getCurrentPosition()) {
						errorCount++;
					} else {
						errorCount = 0;
					}
					prePlayerTime = videoView.getCurrentPosition();
				} else {
					// A new index resets tracking, so the first check after a switch reports
					// running.
					preIndex = index;
					prePlayerTime = 0;
					errorCount = 0;
				}

				// With the same index, three checks in a row at an unchanged position push
				// errorCount to 3 and return false; any movement resets the count to 0.
				if (errorCount > 2) {
					isRun = false;
				}
			} catch (Exception e) {
				isRun = false;
			}
		}
		return isRun;
	}
}
