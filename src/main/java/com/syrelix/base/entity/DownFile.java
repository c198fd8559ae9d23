/*
 * Plain record for one file to download, with sizes in bytes held as long. The tests show downSize
 * taken from the bytes already on the card, and fileSize -1 when the list line gives -1.
 */
package com.syrelix.base.entity;

/**
 * 下载文件：文件名、地址、文件大小和已下载大小
 */
public class DownFile {

	private String fileName;
	private String fileUrl;
	private long fileSize;
	private long downSize;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownSize() {
		return downSize;
	}

	public void setDownSize(long downSize) {
		this.downSize = downSize;
	}
}
