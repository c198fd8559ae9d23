package com.syrelix.base.view;

import android.content.Context;

import com.syrelix.base.util.AndroidUtil;
import com.syrelix.base.util.Log;

public class ImageView extends android.widget.ImageView {
	ImageMonitorThread imageMonitorThread;
	private double playerTime = 0;
	private String playerId;
	public ImageView(Context context) {
		super(context);
	}
	public String getPlayerId() {
		return playerId;
	}
	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public double getPlayerTime() {
		return playerTime;
	}

	/**
	 * Each call stops the running timer thread and starts a new one with the playerId set at that
	 * moment, so set playerId first.
	 */
	public void setPlayerTime(double playerTime) {
		stop();
		this.playerTime = playerTime;
		imageMonitorThread = new ImageMonitorThread(playerTime,playerId);
		if(imageMonitorThread!=null){
			imageMonitorThread.playerTime = playerTime;
			imageMonitorThread.start();			
		}
	}
	/**
	 * Interrupts the timer thread, so that it sends no broadcast.
	 */
	public void  stop(){
		if(imageMonitorThread!=null){
			imageMonitorThread.interrupt();
			imageMonitorThread = null;
		}
	}
	class ImageMonitorThread extends Thread {
		double playerTime = 10;
		String playerId;

		public ImageMonitorThread(double playerTime,String playerId) {
			this.playerTime = playerTime;
			this.playerId = playerId;
		}

		@Override
		public void run() {

			Log.i("MbsActivity",
					"start com.fenrirex.thread.ImageMonitorThread.run");
			try {
				sleep((long) (playerTime * 1000));
				AndroidUtil.sendBroadcast("1515",playerId);
			} catch (Exception e) {
				Log.e("MbsActivity",
						"start com.fenrirex.thread.ImageMonitorThread.run"+e.getMessage());
			}
		}
	}

}
