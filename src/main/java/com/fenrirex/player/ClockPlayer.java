/*
 * Drives a ClockView from the current entry of the inherited material list. prepare sizes and
 * positions the view from the model's width, height and coordinates, hides it and increments the
 * shared MbsConfig.allOver counter. start later shows the view and gives it the player id. stop,
 * pause and release only log, and next does nothing.
 */
package com.fenrirex.player;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.MaterialModel;
import com.syrelix.base.util.Log;
import com.syrelix.base.view.ClockView;

import java.util.List;

public class ClockPlayer extends BasePlayer {

	public ClockPlayer() {
		super();
	}
	
	public ClockPlayer(List<MaterialModel> _fileModel) {
		super(_fileModel);
	}
	
	@Override
	public void start() {
		Log.i("MbsActivity","start com.fenrirex.player.ClockPlayer.start");
		// get throws IndexOutOfBoundsException if the list is empty or index is out of range.
		MaterialModel baseModel = this.fileModel.get(this.index);
		ClockView clockView = (ClockView)view;
		clockView.setVisibility(View.VISIBLE);
		clockView.setPlayerId(baseModel.getPlayerId());
	}

	@Override
	public void stop() {
		Log.i("MbsActivity","start com.fenrirex.player.ImgPlayer.stop");
	}

	@Override
	public void pause() {
		Log.i("MbsActivity","start com.fenrirex.player.ImgPlayer.pause");
	}

	@Override
	public void release() {
		Log.i("MbsActivity","start com.fenrirex.player.ImgPlayer.release");
	}

	@Override
	public void prepare() {
		Log.i("MbsActivity","start com.fenrirex.player.ImgPlayer.prepare");
		
		MaterialModel baseModel = this.fileModel.get(this.index);
		ClockView clockView = (ClockView)view;
		
		// The cast requires the view to carry AbsoluteLayout params already, or this line or the
		// assignments below throw.
		AbsoluteLayout.LayoutParams params =  (AbsoluteLayout.LayoutParams)clockView.getLayoutParams();
		
		params.width = baseModel.getW();
		params.height = baseModel.getH();
		params.x = baseModel.getX();
		params.y = baseModel.getY();
			
		clockView.setLayoutParams(params);
		
		// The clock stays hidden until start makes it visible.
		clockView.setVisibility(View.INVISIBLE);
		
		// Adds this player to the shared prepared count, as the image and flash players also do.
		MbsConfig.allOver++;
	}

	@Override
	public void next() {
	}

	@Override
	public boolean isRun() {
		
		// Always reports running and makes no progress check.
		return true;
	}

}
