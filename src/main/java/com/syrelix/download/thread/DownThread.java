/*
 * Worker that takes DownFile entries one at a time from the shared MbsConfig.downFileData and
 * downloads each over HTTP, resuming partial files with a Range request. Files go under
 * MbsConfig.sourcelist, or, for entries of size -1, into a subdirectory of the list directory. It
 * stops when the list yields null or after setRun(false), then reports its end through
 * updateCloseThread and a broadcast; DownMainThread polls isRun to learn that.
 */
package com.syrelix.download.thread;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.DownFile;
import com.syrelix.base.util.AndroidUtil;
import com.syrelix.base.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownThread extends Thread{
	
	/**
	 * Cleared by setRun(false) or by this thread when the list is empty.
	 */
	private volatile boolean run = true;
	
	/**
	 * Ends the read loop in downFile; setRun clears it too, so a stop interrupts a transfer.
	 */
	private volatile boolean downRun = true;
	
	private String fileList_new;
	
	

	public DownThread(String fileList_new) {
		super();
		this.fileList_new = fileList_new;
	}

	public boolean isRun() {
		return run;
	}

	public void setRun(boolean run) {
		this.run = run;
		this.downRun = run;
	}
	public void run() {
		super.run();
		Log.i("MbsActivity","start com.fenrirex.thread.DownThread");
		while(run) {
			DownFile downFile = MbsConfig.downFileData.get();
			if(downFile == null) {
				run = false;
				continue;
			}
			// Entries whose downSize already equals fileSize are skipped as complete.
			String fileName = downFile.getFileName();
			String savePath = MbsConfig.sourcelist;
			
			boolean isCreateNew = false;
			//判断文件的大小和下载大小不相同的情况下开启下载。
			if(downFile.getDownSize() != downFile.getFileSize()) {
				//当下载文件大小是-1，为不确定文件的时候，下载到FileList_new目录下，以列名做子目录，文件名作为下载的文件名
				if(-1 == downFile.getFileSize()) {
					// For example, list/a.png is saved as a.png in the list subdirectory,
					// replacing any old copy since isCreateNew skips the Range header.
					String[] lstFile = fileName.split("/");
					if(lstFile != null) {
						File file = new File(fileList_new+"/"+File.separator+lstFile[0]);//文件列表
						if(!isWithin(fileList_new, file)) {
							Log.e("MbsActivity","com.fenrirex.thread.DownThread invalid fileName="+fileName);
							continue;
						}
						if(!file.exists()) {
							file.mkdirs();
						}
						fileName = lstFile[1];//png 文件
						savePath = file.getPath()+File.separator;//路径文件列表
						isCreateNew = true;
					}
				}
				// Names that escape the target directory are logged and dropped without a
				// download.
				if(!isWithin(savePath, new File(savePath+fileName))) {
					Log.e("MbsActivity","com.fenrirex.thread.DownThread invalid fileName="+fileName);
					continue;
				}
				// Retries straight away after each failure until one succeeds or the thread is
				// stopped.
				while(run){
					//开始下载文件
					if(this.downFile(downFile.getFileUrl(),"utf-8",savePath,fileName,downFile.getFileSize(),isCreateNew)) {
						break;
					}
					Log.i("MbsActivity","DownLoad is Error");
				}
				
				// A stopped thread leaves the loop with its file unfinished.
				if(run) {
					Log.i("MbsActivity","start com.fenrirex.thread.DownThread "+fileName+" DownloadComplete");
					MbsConfig.sendState = 1;
				}
			}
		}
		// Reached on both exits, so the end is reported whichever way the loop finished.
		MbsConfig.downFileData.updateCloseThread();
		AndroidUtil.sendBroadcast("1516", "");
		Log.i("MbsActivity","start com.fenrirex.thread.DownThread.Stop.....");
	}
	/**
	 * Same canonical-path containment test as in DownMainThread.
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
	 * Returns false on any exception, or when stopped before the end, keeping the data written so
	 * far for a later resume.
	 */
	public boolean downFile(String url,String coding,String savePath,String fileName,long endSize,boolean isCreateNew) {
		Log.i("MbsActivity","start com.fenrirex.thread.DownThread.DownFile");
		boolean result = true;
		InputStream inputStream = null;
		File file = new File(savePath+fileName);
		// A fresh download drops any old copy first.
		if(file.exists() && isCreateNew) {
			file.delete();
		}
		RandomAccessFile output = null;
		
		if(coding != null && "".equals(coding.trim())) {
		}
		
		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setReadTimeout(20000);
			
			if(!isCreateNew) {
				// Resumes from the current length: a 1000-byte file with endSize 5000 asks for
				// bytes=1000-5000.
				conn.addRequestProperty("Range", "bytes=" + file.length()+"-"+endSize);
			}
			
			inputStream = new BufferedInputStream(conn.getInputStream());
			conn.setReadTimeout(8000);
			output = new RandomAccessFile(file,"rw");
			// A server that ignores Range sends the whole file (200, not 206): it replaces what is there.
			if(conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				output.setLength(0);
			}
			// Appends after existing data, or from 0 when the file was just truncated.
			output.seek(file.length());
			byte[] b = new byte[1024*4];
			int len = 0;
			downRun = true;
			while(downRun) {
				len = inputStream.read(b);
				if(-1 != len) {
					output.write(b, 0, len);
					// Each chunk is added to the shared progress total.
					MbsConfig.downFileData.updateDownSize(len);
				}else {
					downRun = false;
				}
			}
			// len keeps the last read count, so only end of stream gives -1; a stop leaves it at
			// another value.
			result = -1 == len;
		}catch(Exception e) {
			Log.e("MbsActivity","com.fenrirex.thread.DownThread.DownFile"+url+e.getMessage());
			result = false;
		}finally {
			try {
				if(output != null) {
					output.close();
				}
				if(inputStream != null) {
					inputStream.close();
				}
			}catch(Exception e) {
				Log.e("MbsActivity","com.fenrirex.thread.DownThread.DownFile"+e.getMessage());
			}
		}
		return result;
	}
}
