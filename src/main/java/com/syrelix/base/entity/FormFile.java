/*
 * Describes one file part of a multipart upload. The constructor stores the given stream without
 * reading or closing it, and only the stream constructor exists.
 */
package com.syrelix.base.entity;

import java.io.InputStream;

/**
 * 上传的文件：文件名、内容和类型
 */
public class FormFile {

	private String fileName;
	private byte[] data;
	private InputStream inStream;
	private String contentType;

	public FormFile(String fileName, InputStream inStream, String contentType) {
		this.fileName = fileName;
		this.inStream = inStream;
		this.contentType = contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getData() {
		return data;
	}

	public InputStream getInStream() {
		return inStream;
	}

	public String getContentType() {
		return contentType;
	}
}
