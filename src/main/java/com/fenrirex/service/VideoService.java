/*
 * Gives every video player a fresh VideoView in the shared absolute layout, prepares it, and moves
 * a player on when its video ends. onCreate must run before binding, because it fills paramList,
 * which videoUI reads for the videoOver message.
 */
package com.fenrirex.service;

import android.content.Intent;
import android.os.IBinder;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.util.AndroidUtil;
import com.syrelix.base.util.Log;
import com.syrelix.base.view.VideoView;
import com.fenrirex.player.VideoPlayer;
import com.fenrirex.playerCache.ApplicationContent;
import com.fenrirex.reciever.VideoServiceBroadReciever;

import java.util.Map;

/**
 * 视频服务
 */
public class VideoService extends BaseService {

	public VideoServiceBroadReciever receiver = new VideoServiceBroadReciever(this);

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("MbsActivity", "start com.fenrirex.service.VideoService.onCreate");
		setParamList(this.getClass());
		registerBroadcastReceiver(this.getClass(), receiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("MbsActivity", "start com.fenrirex.service.VideoService.onBind");
		videoUI();
		// No binder is returned, so a client gets no interface; binding only triggers the view
		// set-up above.
		return null;
	}

	public void videoUI() {
		if (videoUi()) {
			AndroidUtil.sendBroadcast(paramList.get("videoOver").getText());
		}
	}

	public void videoSwitching() {
		// Each call adds another new view per player; this method removes none from earlier calls.
		videoUI();
	}

	public VideoView getVideoView(String playerId) {
		VideoView videoView = new VideoView(MbsConfig.context);
		videoView.setPlayerId(playerId);
		MbsConfig.newVideoViewList.add(videoView);
		MbsConfig.absoluteLayout.addView(videoView);
		return videoView;
	}

	/**
	 * 每个视频播放器一个视图
	 */
	public boolean videoUi() {
		Log.i("MbsActivity", "start com.fenrirex.service.VideoService.videoUi");
		// Any exception ends the loop. Players handled before it keep their new view, the rest get
		// none, and the false result stops the videoOver broadcast.
		try {
			for (Map.Entry<String, VideoPlayer> entry : ApplicationContent.mapVideoPlayer.entrySet()) {
				VideoPlayer videoPlayer = entry.getValue();
				videoPlayer.setView(getVideoView(videoPlayer.getId()));
				videoPlayer.prepare();
			}
			return true;
		} catch (Exception e) {
			Log.e("MbsActivity", "start com.fenrirex.service.VideoService.videoUi" + e.getMessage());
		}
		return false;
	}

	/**
	 * 视频播放完毕，播放下一个
	 */
	public void video_return(String[] videoPlayerId) {
		Log.i("MbsActivity", "start com.fenrirex.service.VideoService.video_return");
		VideoPlayer p = ApplicationContent.mapVideoPlayer.get(videoPlayerId[0]);
		// An id missing from the current map is looked for among ApplicationContent.oldPlayers; an
		// id found in neither is ignored.
		if (null == p) {
			for (int j = 0; j < ApplicationContent.oldPlayers.size(); j++) {
				if (videoPlayerId[0].equals(ApplicationContent.oldPlayers.get(j).id)) {
					p = (VideoPlayer) ApplicationContent.oldPlayers.get(j);
					break;
				}
			}
		}
		if (null != p) {
			p.next();
		}
	}
}
