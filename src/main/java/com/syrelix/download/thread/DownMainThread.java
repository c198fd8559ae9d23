/*
 * Coordinates a pool of DownThread workers: it fetches a download list from the server into a
 * file, parses that file into DownFile entries kept in MbsConfig, and starts the configured number
 * of workers that drain the shared list. The run loop polls every three seconds for stop and
 * update requests set from other threads, stopping workers and restarting with a fresh list as
 * needed. MbsConfig.sendState records whether a round is active and gates the progress messages.
 */
package com.syrelix.download.thread;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.DownFile;
import com.syrelix.base.util.Log;
import com.syrelix.base.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class DownMainThread extends Thread{

	private String down_efiledb;
	private String down_fileInsert;
	
	public String getDown_efiledb() {
		return down_efiledb;
	}

	public void setDown_efiledb(String down_efiledb) {
		this.down_efiledb = down_efiledb;
	}

	public String getDown_fileInsert() {
		return down_fileInsert;
	}

	public void setDown_fileInsert(String down_fileInsert) {
		this.down_fileInsert = down_fileInsert;
	}

	/**
	 * Set to 1 from another thread to stop all workers; run resets it to 0 once they have stopped.
	 */
	private volatile int stop = 0;

	public int getStop() {
		return stop;
	}

	public void setStop(int stop) {
		this.stop = stop;
	}
	
	/**
	 * "1" makes run reuse the list already saved on disk instead of fetching a new one.
	 */
	private String continueDownFile = "0";
	
	public String getContinueDownFile() {
		return continueDownFile;
	}

	public void setContinueDownFile(String continueDownFile) {
		this.continueDownFile = continueDownFile;
	}

	/**
	 * Set to 1 to refetch the list and restart the workers; picked up within about three seconds.
	 */
	private volatile int update = 0;
	
	public int getUpdate() {
		return update;
	}

	public void setUpdate(int update) {
		this.update = update;
	}

	private DownThread[] downThreads;
	
	/**
	 * Keeps stopDownFile waiting; each start sets it, and the wait clears it once every worker has
	 * stopped, so a second stop with no start in between returns without waiting.
	 */
	private boolean flag = true;

	private String threadSize;
	private String down_fileList;

	private String fileList_new;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	/**
	 * 获取动态配置线程数
	 */
	public String getThreadSize() {
		return threadSize;
	}

	public void setThreadSize(String threadSize) {
		this.threadSize = threadSize;
	}

	public String getDown_fileList() {
		return down_fileList;
	}

	public void setDown_fileList(String down_fileList) {
		this.down_fileList = down_fileList;
	}

	/**
	 * Worker count used when threadSize is blank; a parsed threadSize stays here for later starts.
	 */
	private int size = 2;
	
	public void run() {
		super.run();
		Log.i("MbsActivity","com.fenrirex.thread.DownMainThread.run");
		
			//首次下载列表，重新下载列表
			if("1".equals(continueDownFile)) {
				continueDownFile();
			}else {
				startDownFile();
			}
			// Polls for requests every three seconds; the loop has no exit condition.
			while(true) {
				//停止所有线程下载
				if(1 == stop) {
					// Waits for the workers to stop, so the completion message and the cleared
					// stop come only after that.
					stopDownFile();
					Util.sendMessage("[InterruptComplete]");
					MbsConfig.sendState = 0;
					MbsConfig.downFileData.setDownSize(0.0);
					setStop(0);
				}
				//暂停下载，并更新下载文件列表
				// update is cleared before the restart, so a request made during it is kept for the next round.
				if(1 == MbsConfig.sendState && 1 == update) {
					update = 0;
					// The old round has ended before startDownFile refetches and reparses the
					// list.
					stopDownFile();
					startDownFile();
					
					MbsConfig.downFileData.setDownSize(0.0);
				}
				//更新下载文件列表
				if(0  == MbsConfig.sendState && 1 == update) {
					update = 0;
					startDownFile();
					
					MbsConfig.downFileData.setDownSize(0.0);
				}
				try {
					DownMainThread.sleep(3000);
				}catch(InterruptedException e) {
					Log.e("MbsActivity","com.fenrirex.thread.DownMainThread.run"+e.getMessage());
				}
			}
	}
	/**
	 * 重新下载列表
	 */
	public void continueDownFile() {
		flag = true;
		Log.i("MbsActivity","start com.fenrirex.thread.DownMainThread.startDownFile");
		// Marked active before the list is parsed, whereas startDownFile marks it only after the
		// workers start.
		MbsConfig.sendState = 1;
		
		if(MbsConfig.downType.equals("down_fileInsert")) {
			fileList_new = MbsConfig.fileList_insert;
		}else {
			fileList_new = MbsConfig.fileList_new;
		}
		// Reads the list saved by an earlier fetch; no request is made, so a missing fileList
		// keeps the previous download list.
		this.initDownFiles();
		//初始激活动态线程数，如果有则使用，没有则使用默认线程数
		if(threadSize != null && !"".equals(threadSize.trim())) {
			// threadSize must parse as an int, else NumberFormatException ends the call; "4"
			// starts four workers.
			size = Integer.parseInt(threadSize);
		}
		downThreads = new DownThread[size];
		MbsConfig.openThreadSize = size;
		MbsConfig.closeThreadSize = 0;
		for(int i=0;i<size;i++) {
			DownThread downThread = new DownThread(fileList_new);
			downThread.start();
			downThreads[i] = downThread;
		}
	}
	
	public void newDownFile() {
		this.notify();
	}
	/**
	 * 首次下载列表
	 */
	public void startDownFile() {
		flag = true;
		Log.i("MbsActivity","start com.fenrirex.thread.DownMainThread.startDownFile");
		
		if(MbsConfig.downType.equals("down_fileInsert")) {
			fileList_new = MbsConfig.fileList_insert;
		}else {
			fileList_new = MbsConfig.fileList_new;
		}
		// If the fetch returns nothing, the file left by an earlier fetch, if any, is parsed
		// instead.
		this.downFileList();
		this.initDownFiles();
		//初始激活动态线程数，如果有则使用，没有则使用默认线程数
		if(threadSize != null && !"".equals(threadSize.trim())) {
			size = Integer.parseInt(threadSize);
		}
		downThreads = new DownThread[size];
		MbsConfig.openThreadSize = size;
		MbsConfig.closeThreadSize = 0;
		for(int i=0;i<size;i++) {
			DownThread downThread = new DownThread(fileList_new);
			downThread.start();
			downThreads[i] = downThread;
		}
		MbsConfig.sendState = 1;
	}
	/**
	 * 安全停止下载线程
	 */
	public void stopDownFile() {
		Log.i("MbsActivity","start com.fenrirex.thread.DownMainThread.stopDownFile");
		if(downThreads!=null) {
			for(int i=0;i<downThreads.length;i++) {
				DownThread downThread = downThreads[i];
				// This also ends a transfer in progress after its current read, leaving the
				// partial file for a Range resume.
				downThread.setRun(false);
			}
			// A worker counts as stopped once its run flag is false, which it also clears itself
			// on finding the list empty.
			while(flag) {
				//等待所有线程下载完成，将线程全部停止之后退出该函数
				if(downThreads!=null) {
					int count = 0;
					for(int i=0;i<downThreads.length;i++) {
						DownThread downThread = downThreads[i];
						if(!downThread.isRun()) {
							count++;
						}
					}
					if(count == downThreads.length) {
						flag=false;
					}
				}else {
					flag=false;
				}
				try {
					DownMainThread.sleep(1000);
				}catch(InterruptedException e) {
					Log.e("MbsActivity","com.fenrirex.thread.DownMainThread.stopDownFile"+e.getMessage());
				}
			}
		}
		// During a stop request run sets sendState to 0 itself after sending its message.
		if(1 != stop) {
			MbsConfig.sendState = 0;
		}
	}
	/**
	 * 将文件名字和下载地址生成文件下载列表对象
	 * @param files
	 * @return
	 */
	public Vector<DownFile> setDownFile(String[] files){
		Vector<DownFile> Downfiles = new Vector<DownFile>();
		// Null input gives null; an empty array gives an empty vector.
		if(files==null) {
			return null;
		}
		Log.i("MbsActivity","start com.fenrirex.thread.DownMainThread.setDownFile filesZize="+files.length);
		for(int i=0;i<files.length;i++) {
			DownFile df = new DownFile();
			try {
				// Each line is name, size and url separated by single spaces; a line with fewer
				// than three fields, a url shorter than seven characters or a size that is not a
				// long throws and is skipped.
				String[] file = files[i].split(" ");
				
				// From the first '/' after the first seven characters, the url's path is put after
				// MbsConfig.serverAddress; if there is no such '/', or it comes first, the url is
				// kept as given.
				String fileName = file[2].trim().substring(7);
				int j = fileName.indexOf("/");
				if(j>0) {
					fileName = fileName.substring(j);
					file[2] = MbsConfig.serverAddress+fileName;
				}
				
				if(file!=null && file.length >= 2) {
					// A name that resolves outside sourcelist, such as one with ../, is logged and
					// skipped.
					File f = new File(MbsConfig.sourcelist+file[0]);
					if(!isWithin(MbsConfig.sourcelist, f)) {
						Log.e("MbsActivity","com.fenrirex.thread.DownMainThread.setDownFile invalid fileName="+file[0]);
						continue;
					}
					// An existing partial file sets downSize to its length, which DownThread
					// compares with fileSize to skip finished files.
					if(f.exists()) {
						df.setDownSize(f.length());
					}
					df.setFileName(file[0]);
					df.setFileSize(Long.parseLong(file[1]));
					df.setFileUrl(file[2]);
					Downfiles.add(df);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return Downfiles;
	}
	/**
	 * 获取下载列表并初始化
	 */
	public void initDownFiles() {
		Log.i("MbsActivity","start com.fenrirex.thread.DownMainThread.initDownFiles");
		// With no saved fileList under the fileList_new path, nothing changes.
		File file = new File(fileList_new+"fileList");
		if(file.exists()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				byte[] b = new byte[1024];
				ByteArrayOutputStream fileListBytes = new ByteArrayOutputStream();
				while(true) {
					int len = in.read(b);
					if (-1 == len) {
						break;
					}
					fileListBytes.write(b,0,len);
				}
				
				String fileList = fileListBytes.toString("utf-8");
				Log.i("MbsActivity","start com.fenrirex.thread.DownMainThread.initDownFiles fileList="+fileList);
				// Sections are split on a blank line; with more than two, those after the second
				// are ignored.
				String[] files = fileList.split("\n\n");
				if(files!=null && files.length>0) {
					//首次初始化列表，获取问下载列表
					if(files.length>1) {
						//将首次下载列表获取，并保存在MbsConfig.oldFiles中或者更新上一次下载列表
						MbsConfig.oldFiles = this.setDownFile(files[0].split("\n"));
						//将更新下载文件列表中获取，并保存MbsConfig.downFileData.downFiles中
						MbsConfig.downFileData.setDownFiles(this.setDownFile(files[1].split("\n")));
					}else {
						MbsConfig.downFileData.setDownFiles(this.setDownFile(files[0].split("\n")));						
					}
					
				}
				
			}catch(FileNotFoundException e) {
				Log.e("MbsActivity","start com.fenrirex.thread.DownMainThread.initDownFiles file not found"+e.getMessage());
			}catch(IOException e) {
				Log.e("MbsActivity","start com.fenrirex.thread.DownMainThread.initDownFiles file read error"+e.getMessage());
			}finally {
				if(in!=null) {
					try {
						in.close();
					}catch(IOException e) {
						Log.e("MbsActivity","start com.fenrirex.thread.DownMainThread.initDownFiles FileInputStream close error"+e.getMessage());
					}
				}
			}
			
			//计算eplayerdb下载列表和存在的png问题
			if(MbsConfig.downType.equals("down_efiledb")) {
				//删除已读取的fileList
				file.delete();
				// The fileList is already deleted here, even if reading it failed.
				if(MbsConfig.downFileData != null) {
					Vector<DownFile> downFiles = MbsConfig.downFileData.getDownFiles();
					if(downFiles != null && downFiles.size()>0) {
						for(int i=0;i<downFiles.size();i++) {
							DownFile s_file = downFiles.get(i);
							// Size -1 entries are named dir/file; the file or empty directory
							// named by dir under eplaylist is deleted.
							if(-1 == s_file.getFileSize()) {
								String[] lstFile = s_file.getFileName().split("/");
								if(lstFile != null) {
									File f = new File(MbsConfig.eplaylist+lstFile[0]);
									if(isWithin(MbsConfig.eplaylist, f) && f.exists()) {
										f.delete();
									}
								}
							}else {
								//从新设置文件名: the extension, if the name has one, becomes .png
								String name = s_file.getFileName(), url = s_file.getFileUrl();
								int nameDot = name.lastIndexOf("."), urlDot = url.lastIndexOf(".");
								// "a/b.jpg" becomes "a/b.png"; in "a.b/c" the dot precedes the
								// last '/', giving "a.b/c.png".
								s_file.setFileName((nameDot > name.lastIndexOf("/") ? name.substring(0,nameDot) : name)+".png");
								s_file.setFileUrl((urlDot > url.lastIndexOf("/") ? url.substring(0,urlDot) : url)+".png");
								// An existing copy under the new name is deleted so the download
								// starts from an empty file.
								File f = new File(MbsConfig.sourcelist+s_file.getFileName());
								if(isWithin(MbsConfig.sourcelist, f) && f.exists()) {
									f.delete();
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Compares canonical paths, so .. segments and links are resolved first; a null or empty base
	 * means the current directory. The separator is appended before the prefix test so /data/src
	 * does not accept /data/srcx; the base itself counts as within, and an IOException counts as
	 * outside.
	 */
	private static boolean isWithin(String base, File f) {
		try {
			String basePath = new File(base == null || base.isEmpty() ? "." : base).getCanonicalPath();
			String path = f.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return path.equals(basePath) || path.startsWith(prefix);
		}catch(IOException e) {
			return false;
		}
	}
	
	/**
	 * 下载文件列表
	 */
	public void downFileList() {
		Log.i("MbsActivity","start com.fenrirex.thread.DownMainThread.downFileList");
		// The default request path is down_fileList; insert mode also switches fileList_new to the
		// insert directory.
		String url = MbsConfig.serverAddress+down_fileList;
		if(MbsConfig.downType.equals("down_fileInsert")) {
			url = MbsConfig.serverAddress+down_fileInsert;
			fileList_new = MbsConfig.fileList_insert;
		}
		
		if(MbsConfig.downType.equals("down_efiledb")) {
			url = MbsConfig.serverAddress+down_efiledb;
		}
		
		// The player address is appended as a playerID parameter; a null or blank response leaves
		// any saved list untouched.
		String fileList = Util.getHtml(url+"&playerID="+MbsConfig.playerAddress, "utf-8", "get", "");
		if(fileList!=null && !"".equals(fileList.trim())) {
			File f = new File(fileList_new);
			if(!f.exists()) {
				f.mkdirs();
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(new File(fileList_new+"fileList"));
				out.write(fileList.getBytes());
				out.flush();
			}catch(FileNotFoundException e) {
				Log.e("MbsActivity","start com.fenrirex.thread.DownMainThread.downFileList"+e.getMessage());
			}catch(IOException e) {
				Log.e("MbsActivity","start com.fenrirex.thread.DownMainThread.downFileList"+e.getMessage());
			}finally {
				if(out!=null) {
					try {
						out.close();
					}catch(IOException e) {
						Log.e("MbsActivity","start com.fenrirex.thread.DownMainThread.downFileList"+e.getMessage());
					}
				}
			}
		}
	}
}
