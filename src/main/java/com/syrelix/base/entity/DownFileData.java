/*
 * Tracks one download batch: a queue of DownFile items handed to worker threads one at a time,
 * plus running totals of expected and downloaded bytes that feed a percentage string. setDownFiles
 * must be called first to install the queue and recompute both totals. Workers then take items
 * with get, add bytes with updateDownSize and report finishing with updateCloseThread. Shared
 * counters are guarded by locking on the downFiles vector.
 */
package com.syrelix.base.entity;

import android.util.Log;

import com.syrelix.base.cache.MbsConfig;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * 下载文件数据类
 */
public class DownFileData {

	private Vector<DownFile> downFiles = new Vector<DownFile>();
	private double totalSize = 0.0; // 下载总数据
	private double downSize = 0.0;// 下载背景数据

	public double getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(double totalSize) {
		this.totalSize = totalSize;
	}
	public double getDownSize() {
		return downSize;
	}
	public void setDownSize(double downSize) {
		this.downSize = downSize;
	}
	public Vector<DownFile> getDownFiles() {
		return downFiles;
	}
	/**
	 * Both totals are rebuilt from every file's fileSize and downSize, so partly downloaded files
	 * count their existing bytes. A null vector leaves both totals at 0.
	 */
	public void setDownFiles(Vector<DownFile> downFiles) {
		Log.i("MbsActivity","start com.fenrirex.entity.DownFileData.setDownFiles");
		this.downFiles = downFiles;
		this.totalSize = 0.0;
		this.downSize = 0.0;
		if(this.downFiles != null){
			for(int i = 0;i < downFiles.size();i++){
				this.totalSize += downFiles.get(i).getFileSize();
				this.downSize += downFiles.get(i).getDownSize();
			}
		}
		Log.i("MbsActivity","start com.fenrirex.entity.DownFileData.setDownFiles totalSize=" + this.totalSize + "downSize=" + this.downSize);
	}


	/**
	 * 拿到一个下载文件
	 * @return 队首的下载文件，没有则返回null
	 */
	public synchronized DownFile get() {
		Log.i("MbsActivity","start com.fenrirex.entity.DownFileData.get");
		DownFile downFile = null;

		// Reads and removes the head under the vector's lock, so two threads never get the same
		// file. Returns null when the queue is empty.
		if (downFiles != null) {
			synchronized (downFiles) {
				if (downFiles != null && downFiles.size()> 0) {
					downFile = downFiles.get(0);
					downFiles.remove(0);	//多线程操作，同步块保证移除的是该文件，而不是其它
				}
			}
		}

		return downFile;
	}

	/**
	 * 更新下载的数据量
	 * @param size
	 */
	public void updateDownSize(long size){
		// Adding to a double is not atomic, so concurrent workers would lose updates without this
		// lock.
		synchronized(downFiles) {	//多线程操作，同步块保证下载数据的累加值
			downSize += size;
		}
	}

	/*
	 * 返回下载进度百分比
	 */
	public String getDownProgress(){
		String downProgress = "0.00%";
		DecimalFormat df = new DecimalFormat("#0.00");

		// Example: totalSize 200 and downSize 50 give "25.00%". A zero total returns "0.00%",
		// which avoids dividing by zero. A downSize at or past the total is clamped to "100.00%".
		if(this.totalSize <= 0.0){
			downProgress = "0.00%";
		}else if (this.downSize >= this.totalSize) {
			downProgress = "100.00%";
			MbsConfig.sendState = 0;
		}else{
			downProgress =  df.format(downSize / totalSize* 100) + "%";
		}
		Log.i("MbsActivity","start com.fenrirex.entity.DownFileData.downProgress downProgress=" + downProgress);
		return downProgress;
	}

	/*
	 * 更新封闭线程
	 */
	public void updateCloseThread(){
		Log.i("MbsActivity","start com.fenrirex.entity.DownFileData.updateCloseThread");
		if (this.downFiles != null) {
			synchronized (this.downFiles) {	//多线程操作，同步块保证封闭线程是累加值
				MbsConfig.closeThreadSize++;
			}
		}
	}
}
