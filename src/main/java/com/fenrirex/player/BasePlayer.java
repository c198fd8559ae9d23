/*
 * Holds one player's list of materials, the index of the one it is on, the view that shows it and
 * its stacking order, while subclasses supply the playback steps. All fields are public, so other
 * code can read or replace them directly as well as through the accessors.
 */
package com.fenrirex.player;

import android.view.View;

import com.syrelix.base.entity.MaterialModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器基类：一个节目列表（.lst）的素材、当前素材下标和显示它的视图
 */
public abstract class BasePlayer {

	public String id;

	public List<MaterialModel> fileModel;

	public int index = 0;

	public View view;

	public int zIndex;

	public BasePlayer() {
		// Starts with an empty list, so fileModel is not null unless null is passed to the other
		// constructor.
		this(new ArrayList<MaterialModel>());
	}

	public BasePlayer(List<MaterialModel> _fileModel) {
		this.fileModel = _fileModel;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<MaterialModel> getFileModel() {
		return fileModel;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public int getzIndex() {
		return zIndex;
	}

	public void setzIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	public abstract void start();

	public abstract void stop();

	public abstract void pause();

	public abstract void release();

	public abstract void prepare();

	public abstract void next();

	/**
	 * 播放器是否正常播放，未重写的播放器总是正常
	 */
	public boolean isRun() {
		return true;
	}
}
