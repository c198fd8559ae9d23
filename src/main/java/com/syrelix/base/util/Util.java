/*
 * Static helpers for a player app. They read text files and fetch or post HTTP content, and they
 * identify the device through its MAC address, IPv4 address, a /proc/cpuinfo dump and a persisted
 * player ID. They keep the resource directory in step with a fileList whose lines read "name size
 * url", and they load an XML configuration into MbsConfig's static maps through reflection.
 * MbsConfig's static paths, context and maps are shared across the methods: ReadMBSXML fills the
 * maps and sets serverAddress, which sendMessage later reads. fileMove promotes staged files from
 * fileList_new into playlist and fileListPath, and RemoveFiles or delFile then prune sourcelist
 * against the promoted fileList.
 */
package com.syrelix.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.Bean;
import com.syrelix.base.entity.BeanUrl;
import com.syrelix.base.entity.DownFile;
import com.syrelix.base.entity.FormFile;
import com.syrelix.base.entity.Message;
import com.syrelix.base.entity.Param;
import com.syrelix.base.entity.Property;
import com.syrelix.base.entity.Service;
import com.syrelix.base.entity.Url;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;

import org.apache.http.conn.util.InetAddressUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class without creating instances; the only state it
 * keeps itself is downFiles.
 */
public class Util {

	/**
	 * delFile clears and refills this from the fileList, and the cleanup thread that delFile
	 * starts then reads it. A second delFile call empties it again before refilling.
	 */
	static Vector<DownFile> downFiles = new Vector<DownFile>();

	/**
	 * The test runs on toString(), so any object with an empty string form counts. For example, an
	 * empty StringBuilder gives true, while a string of one space gives false.
	 */
	public static boolean isNullOrEmpty(Object str) {
		if (str == null || str.toString().equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * Lines are decoded with MbsConfig.playlistCoding and have their terminators stripped. On any
	 * exception, such as a missing file, the lines read so far are returned, so the result can be
	 * empty but is never null.
	 */
	public static List<String> contentList(File f) {
		Log.i("Util", "start com.fenrirex.util.Util.contentList");
		List<String> contentList = new ArrayList<String>();
		InputStream is = null;
		BufferedReader br = null;
		try {
			is = new FileInputStream(f);
			br = new BufferedReader(new InputStreamReader(is,
					MbsConfig.playlistCoding));
			String line = br.readLine();
			while (line != null) {
				contentList.add(line);
				line = br.readLine();
			}
			return contentList;
		} catch (Exception e) {
			Log.e("Util", "start com.fenrirex.util.Util.contentList"
					+ e.getMessage());
			return contentList;
		} finally {
			try {
				if (br != null)
					br.close();
				if (is != null)
					is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lines are joined with no separator, so a file holding "a" and "b" on two lines yields "ab".
	 * On error, the text read up to that point is returned.
	 */
	public static String content(File f) {
		Log.i("Util", "start com.fenrirex.util.Util.content");
		InputStream is = null;
		BufferedReader br = null;
		String content = "";
		try {
			is = new FileInputStream(f);
			br = new BufferedReader(new InputStreamReader(is,
					MbsConfig.playlistCoding));
			String line = br.readLine();
			while (line != null) {
				content += line;
				line = br.readLine();
			}
			return content;
		} catch (Exception e) {
			Log.i("Util", "start com.fenrirex.util.Util.content"
					+ e.getMessage());
			return content;
		} finally {
			try {
				if (br != null)
					br.close();
				if (is != null)
					is.close();
			} catch (Exception e) {
				Log.i("Util", "start com.fenrirex.util.Util.content"
						+ e.getMessage());
			}
		}
	}

	/**
	 * coding only decodes the response and defaults to utf-8 when blank. Each response line gets
	 * "\n" appended, so a non-empty result always ends with a newline. Failures return whatever
	 * was read before the exception.
	 */
	@SuppressWarnings("finally")
	public static String getHtml(String url, String coding, String type,
			String content) {
		Log.i("Util", "start com.fenrirex.util.Util.getHtml");
		InputStream is = null;
		StringBuffer returnStr = new StringBuffer();
		BufferedReader br = null;
		if (coding == null || "".equals(coding.trim()))
			coding = "utf-8";
		if (content == null)
			content = "";
		try {
			URL u = new URL(url);
			// The comparison is case-sensitive, so "POST" or null takes the plain GET branch,
			// which uses openStream and skips the 10-second timeouts set here.
			if ("post".equals(type)) {
				HttpURLConnection con = (HttpURLConnection) u.openConnection();
				con.setConnectTimeout(10000);
				con.setReadTimeout(10000);
				con.setRequestMethod("POST");
				con.setRequestProperty("Proxy-Connection", "Keep-Alive");
				con.setDoOutput(true);
				con.setDoInput(true);
				con.setUseCaches(false);
				OutputStream os = con.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);
				// The request body is encoded with the platform default charset, not with coding.
				ds.write(content.getBytes());
				ds.flush();
				ds.close();
				is = con.getInputStream();
			} else {
				is = u.openStream();
			}
			br = new BufferedReader(new InputStreamReader(is, coding));
			String line = br.readLine();
			while (line != null) {
				returnStr.append(line + "\n");
				line = br.readLine();
			}
			return returnStr.toString();
		} catch (Exception e) {
			Log.e("Util", "start com.fenrirex.util.Util.getHtml url:" + url
					+ e.getMessage());
			return returnStr.toString();
		} finally {
			try {
				if (br != null)
					br.close();

				if (is != null)
					is.close();
			} catch (Exception e) {
				Log.e("Util", "start com.fenrirex.util.Util.getHtml "
						+ e.getMessage());
			}
		}
	}

	/**
	 * Posts one line holding status, a space and the current local time as yyyy-MM-dd HH:mm:ss,
	 * followed by two spaces, to the notify endpoint built from MbsConfig.serverAddress and
	 * playerAddress. The response stream is opened only so the request completes, and it is closed
	 * unread. The return value is "" in every case.
	 */
	public static String sendMessage(String status) {
		Log.i("Util", "start com.fenrirex.util.Util.sendMessage");
		InputStream is = null;
		String url = MbsConfig.serverAddress + "/mbs/player.do?do=notify&"
				+ "playerID=" + MbsConfig.playerAddress;
		try {
			URL u = new URL(url);
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			HttpURLConnection con = (HttpURLConnection) u.openConnection();
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-type", "text/plain");
			con.setRequestProperty("Proxy-Connection", "Keep-Alive");
			con.setDoOutput(true);
			con.setDoInput(true);
			OutputStream os = con.getOutputStream();
			DataOutputStream ds = new DataOutputStream(os);
			ds.write((status + " " + sdf.format(new Date()) + "\r\n").getBytes());
			ds.write(("  ").getBytes());
			ds.flush();
			ds.close();
			is = con.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return "";
	}

	/**
	 * Needs MbsConfig.context to be set. A null context or a missing WiFi service throws inside
	 * the try, and the method then returns null.
	 */
	public static String getLocalMacAddress() {
		Log.i("Util", "start com.fenrirex.util.Util.getLocalMacAddress");
		String macString = null;
		try {
			WifiManager wifi = (WifiManager) MbsConfig.context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			macString = info.getMacAddress();
			return macString;
		} catch (Exception e) {
			Log.e("Util", "start com.fenrirex.util.Util.getLocalMacAddress"
					+ e.getMessage());
			return macString;
		}
	}
	
	/**
	 * Walks the interfaces in the order the platform enumerates them and returns the first address
	 * that is not loopback and passes the IPv4 check, so IPv6 addresses are skipped. Returns null
	 * when nothing matches or when enumeration throws SocketException.
	 */
	public static String getLocalIpAddress() {
	    try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress()&&InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
	                    return inetAddress.getHostAddress().toString();
	                }
	            }
	        }
	    } catch (SocketException ex) {
	    	ex.printStackTrace();
	    }
	    return null;
	}

	public static String getCPUSerial() { // 获取手机CPU信息
		// Whatever is read is appended after this fixed 16-character prefix with no separators
		// between lines. On failure the prefix alone is returned, so the result is never shorter
		// than 16 characters.
		String str = "", cpuAddress = "0000000000000000";
		try {
			// 读取CPU信息
			Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			// 将前499行拼接到结果后
			for (int i = 1; i < 500; i++) {
				str = input.readLine();
				if (str != null) {
					cpuAddress += str;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cpuAddress;
	}

	/**
	 * Creates the missing parent directories and the file when absent, then overwrites the whole
	 * file with the JSON text in the default charset. Any exception is printed and not rethrown.
	 */
	public static void saveJsonFile(String filePath, JSONObject Json) {
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				File dir = new File(file.getParent());
				dir.mkdirs();
				file.createNewFile();
			}
			FileOutputStream outStream = new FileOutputStream(file);
			byte[] buf = Json.toString().getBytes();
			outStream.write(buf);
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据路径读取一个文件，返回一个JSONObject对象
	 * 
	 * @param filePath
	 * @return
	 */
	public static JSONObject readJsonFile(String filePath) {
		// A new empty JSONObject is the fallback, so a missing, blank or unparsable file yields an
		// empty object rather than null.
		File file = new File(filePath);
		JSONObject jsonobj = new JSONObject();
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				byte[] buffer = new byte[1024];
				StringBuffer sb = new StringBuffer();
				int i = -1;
				while ((i = in.read(buffer)) != -1) {
					sb.append(new String(buffer, 0, i, "utf-8"));
				}
				in.close();
				String fileList = sb.toString().trim();
				if (fileList.length() > 0) {
					jsonobj = new JSONObject(fileList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonobj;
	}

	/**
	 * 传入的播放器ID无效时，从文件读取；文件中没有则生成并保存
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getPlayerID(String filePath, String playid) {
		// A caller's ID of 3 to 15 characters is returned unchanged. For example, "abc" is kept,
		// while "ab", null or a 16-character value falls through to the file.
		if (playid == null || playid.length() < 3 || playid.length() > 15) {
			JSONObject js = readJsonFile(filePath);
			if (js.isNull("playid")) {
				// A UUID without dashes has 32 hex characters, and the first 15 are kept. The new
				// ID is saved under "playid" so later calls with an invalid ID return the same
				// value.
				playid = UUID.randomUUID().toString().replace("-", "")
						.substring(0, 15);
				try {
					js.put("playid", playid);
					saveJsonFile(filePath, js);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					// A stored value is returned even when its length falls outside 3..15. If
					// reading it throws, the caller's invalid ID is returned unchanged.
					playid = js.getString("playid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return playid;
	}

	/**
	 * Writes to the private "AppData" preferences file that ReadData reads. commit() writes
	 * synchronously and blocks the calling thread until the write is done.
	 */
	public static void WriteData(String key, String value, Context context) {
		SharedPreferences preferences = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns "" when the key is absent or when any exception occurs, including a null context or
	 * a stored value that is not a String.
	 */
	public static String ReadData(Context context, String key) {
		String result = "";
		try {
			result = context.getSharedPreferences("AppData", Context.MODE_PRIVATE).getString(key, "");
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns the text after the last "/". For example, "/sdcard/x/a.mp4" gives "a.mp4", while a
	 * bare "a.mp4" with no slash gives "" and so does "dir/".
	 */
	public static String getFileName(String pathandname) {
		int start = pathandname.lastIndexOf("/");
		if (start != -1) {
			return pathandname.substring(start + 1, pathandname.length());
		}
		return "";
	}

	/**
	 * Splits the UTF-8 content on "\n" only, so CRLF files keep a trailing "\r" on each entry, and
	 * String.split drops trailing empty entries.
	 */
	public static String[] GetFile(String filePath) {
		File file = new File(filePath);
		// When the file is missing, this initial value is returned: a one-element array holding an
		// empty string, not an empty array.
		String[] files = "".split("");
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				int i = -1;
				while ((i = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, i);
				}
				in.close();
				files = bytes.toString("utf-8").split("\n");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return files;
	}

	/**
	 * An exact, case-sensitive membership test that stops at the first match. An empty list gives
	 * false, and a null fileName throws NullPointerException.
	 */
	public static boolean checkName(String fileName, Vector<String> lst) {
		boolean flag = false;
		for (int m = 0; m < lst.size(); m++) {
			if (fileName.equals(lst.get(m)) && !lst.get(m).equals(null)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	// 删除资源目录中不在文件列表内的文件
	public static void RemoveFiles() {
		// Only the first space-separated token of each fileList line is used as a name to keep.
		String filePath = MbsConfig.fileListPath + "fileList";
		String[] files = GetFile(filePath);
		File dir = new File(MbsConfig.sourcelist);
		File[] dirlist = dir.listFiles();
		Vector<String> downlst = new Vector<String>();
		downlst.clear();
		for (int i = 0; i < files.length; i++) {
			// An empty line splits to a single empty token, which the "" check below filters out.
			String[] filename = files[i].split(" ");
			if (filename.length > 0) {
				// Names are kept only if the file currently exists in sourcelist. Names for absent
				// files would never match a directory entry anyway.
				File file = new File(MbsConfig.sourcelist + filename[0]);
				if (file.exists() && !filename[0].equals(null)
						&& !filename[0].equals("")) {
					downlst.add(filename[0]);
				}
			}
		}
		// dirlist is null when sourcelist is missing or is not a directory, and the loop condition
		// guards that case. Any directory entry not in the keep list is deleted, including empty
		// subdirectories.
		for (int k = 0; dirlist != null && k < dirlist.length; k++) {
			if (!checkName(dirlist[k].getName(), downlst)) {
				dirlist[k].delete();
			}
		}
		downlst.clear();
	}

	/**
	 * Runs only when the staging playlist directory has entries. In that case it first empties
	 * MbsConfig.playlist, then renames each staged file into it, so a failed rename leaves that
	 * file missing from playlist. Paths are joined by plain concatenation, so the configured
	 * directories must end with a separator. The return value covers only the playlist renames,
	 * not the fileList rename.
	 */
	public static boolean fileMove() {
		Log.i("MbsActivity", "start com.fenrirex.util.Util.copyFile fileMove");
		File dir = new File(MbsConfig.fileList_new + "playlist");
		boolean isSuccess = true;
		if (dir.exists() && dir.isDirectory()) {
			String[] files = dir.list();
			if (files != null && files.length > 0) {
				String[] oldFiles = new File(MbsConfig.playlist).list();
				if (oldFiles != null && oldFiles.length > 0) {
					for (String name : oldFiles) {
						new File(MbsConfig.playlist + name).delete();
					}
				}
				for (int i = 0; i < files.length; i++) {
					File oldfile = new File(dir.getPath() + File.separator
							+ files[i]);
					File newFile = new File(MbsConfig.playlist
							+ oldfile.getName());
					// File.renameTo behaves differently across platforms when the target already
					// exists, so the target is removed first.
					if (newFile.exists()) {
						newFile.delete();
					}
					boolean flag = oldfile.renameTo(newFile);
					if (flag) {
						oldfile.delete();
					} else {
						isSuccess = false;
					}
				}
			}
		}
		// The staged fileList replaces the live one independently of the playlist step, even when
		// the staging playlist directory is empty or missing.
		File oldFileList = new File(MbsConfig.fileList_new + "fileList");
		if (oldFileList.exists() && oldFileList.isFile()) {
			File newfileList = new File(MbsConfig.fileListPath + "fileList");
			if (newfileList.exists()) {
				newfileList.delete();
			}
			oldFileList.renameTo(newfileList);
		}
		return isSuccess;
	}

	// 复制文件，成功后删除原文件
	public static void copyFile(String oldFilePath, String newFilePath) {
		Log.i("MbsActivity", "start com.fenrirex.util.Util.copyFile oldFilePath="
						+ oldFilePath + " newFilePath=" + newFilePath);
		int byteread = 0; // 读取的字节数
		File oldFile = new File(oldFilePath);
		boolean isSuccess = true;
		// Nothing happens when the source is missing or is a directory, and the caller is not
		// told.
		if (oldFile.exists() && oldFile.isFile()) {
			InputStream inStream = null;
			OutputStream output = null;
			try {
				inStream = new BufferedInputStream(
						new FileInputStream(oldFile));
				// FileOutputStream truncates an existing target file.
				output = new BufferedOutputStream(new FileOutputStream(new File(
						newFilePath)));
				byte[] buffer = new byte[1024];
				while ((byteread = inStream.read(buffer)) != -1) {
					output.write(buffer, 0, byteread);
					output.flush();
				}
			} catch (FileNotFoundException e) {
				isSuccess = false;
				Log.e("MbsActivity", "start com.fenrirex.util.Util.copyFile"
						+ e.getMessage());
			} catch (IOException e) {
				isSuccess = false;
				Log.e("MbsActivity", "start com.fenrirex.util.Util.copyFile"
						+ e.getMessage());
			} finally {
				try {
					if (inStream != null) {
						inStream.close();
					}
					if (output != null) {
						output.close();
					}
				} catch (IOException e) {
					isSuccess = false;
					Log.e("MbsActivity", "start com.fenrirex.util.Util.copyFile"
							+ e.getMessage());
				}
			}
			// isSuccess is also cleared when a close fails. The source is kept whenever the copy
			// may be incomplete.
			if (isSuccess) {
				oldFile.delete();
			}
		}
	}

	/**
	 * 读取文件列表，并在子线程中删除资源目录中不在列表内的文件
	 */
	public static void delFile() {
		Log.i("MbsActivity", "start com.fenrirex.util.Util.copyFile delFile");
		File file = new File(MbsConfig.fileListPath + "fileList");
		// The list is cleared even when no fileList exists. In that case no thread is started and
		// the list stays empty.
		downFiles.clear();
		if (file.exists()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				int i = -1;
				while ((i = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, i);
				}
				String fileList = bytes.toString("utf-8");
				Log.i("MbsActivity",
						"start com.fenrirex.thread.DownMainThread.initDownFiles fileList="
								+ fileList);
				// Sections are separated by a blank line, and only the first two are parsed. For
				// example, "a 10 u1\nb 20 u2\n\nc 5 u3" yields a, b and c, while a third section
				// would be ignored.
				String files[] = fileList.split("\n\n");
				if (files != null && files.length > 0) {
					if (files.length > 1) {
						downFiles.addAll(setDownFile(files[0].split("\n")));
						downFiles.addAll(setDownFile(files[1].split("\n")));
					} else {
						downFiles.addAll(setDownFile(files[0].split("\n")));
					}
				}
			} catch (FileNotFoundException e) {
				Log.e("MbsActivity",
						"start com.fenrirex.thread.DownMainThread.initDownFiles file not found"
								+ e.getMessage());
			} catch (IOException e) {
				Log.e("MbsActivity",
						"start com.fenrirex.thread.DownMainThread.initDownFiles file read error"
								+ e.getMessage());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e1) {
						Log.e("MbsActivity",
								"start com.fenrirex.thread.DownMainThread.initDownFiles FileInputStream close error"
										+ e1.getMessage());
					}
				}
			}
			// Deletion runs on a new thread, so delFile returns before any files are removed.
			new Thread() {
				@Override
				public void run() {
					// An empty list, for example from a fileList with no valid lines, skips
					// deletion completely, so sourcelist is not wiped.
					if (downFiles.size() > 0) {
						File file = new File(MbsConfig.sourcelist);
						String files[] = null;
						if (file.exists()) {
							files = file.list();
						} else {
							return;
						}
						for (int i = 0; i < files.length; i++) {
							boolean b = true;
							for (DownFile df : downFiles) {
								if (files[i].equals(df.getFileName())) {
									b = false;
									break;
								}
							}
							if (b) {
								new File(MbsConfig.sourcelist + files[i])
										.delete();
							}
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Each line must split on single spaces into at least three tokens: name, size and url. A
	 * double space shifts the fields, so "a  10 u" gives the tokens "a", "", "10" and "u", and
	 * parseLong("") then throws NumberFormatException. That exception is not caught here or by
	 * delFile. Tokens beyond the third are ignored. downSize is set from the length of an existing
	 * local file, so a partial download reports its current size.
	 */
	public static Vector<DownFile> setDownFile(String[] files) {
		Vector<DownFile> Downfiles = new Vector<DownFile>();
		if (files == null) {
			Downfiles = null;
		} else {
			Log.i("MbsActivity",
					"start com.fenrirex.thread.DownMainThread.setDownFile filesZize="
							+ files.length);
			for (int i = 0; i < files.length; i++) {
				DownFile df = new DownFile();
				String[] p = files[i].split(" ");
				if (p != null && p.length >= 3
						&& isInsideDir(MbsConfig.sourcelist, p[0])) {
					File f = new File(MbsConfig.sourcelist + p[0]);
					if (f.exists()) {
						df.setDownSize(f.length());
					}
					df.setFileName(p[0]);
					df.setFileSize(Long.parseLong(p[1]));
					df.setFileUrl(p[2]);
					Downfiles.add(df);
				}
			}
		}
		return Downfiles;
	}

	/**
	 * Canonical paths resolve ".." and symlinks. The trailing separator stops a sibling such as
	 * "/data/src2/x" from matching a base of "/data/src". An empty name resolves to the base
	 * itself, which lacks the trailing separator and so gives false. An IOException also gives
	 * false.
	 */
	private static boolean isInsideDir(String base, String name) {
		try {
			String dir = new File(base).getCanonicalPath();
			if (!dir.endsWith(File.separator)) {
				dir += File.separator;
			}
			String target = new File(base + name).getCanonicalPath();
			return target.startsWith(dir);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * True only when the staged fileList exists as a regular file, which is the same file that
	 * fileMove promotes.
	 */
	public static boolean checkDownFileList() {
		boolean isSuccess = false;
		File f = new File(MbsConfig.fileList_new + "fileList");
		if (f.exists() && f.isFile()) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * Lines are decoded with the platform default charset and joined with no separator. On error,
	 * what was read so far is returned, or "".
	 */
	public static String getFromAssets(String fileName, Resources resources) {
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(resources
					.getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = bufReader.readLine();
			while (line != null) {
				result += line;
				line = bufReader.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * path and name are joined directly, so path needs a trailing separator. An existing file is
	 * overwritten with UTF-8 content. The full path is returned on success and "" on any failure.
	 */
	public static String createFile(String name, String path, String content) {
		Log.i("Util", "start com.fenrirex.util.Util.createFile");
		String filePath = "";
		File f = new File(path + name);
		OutputStream outputStream = null;
		try {
			f.createNewFile();
			outputStream = new FileOutputStream(f);
			byte[] byteContent = content.getBytes("utf-8");
			outputStream.write(byteContent, 0, byteContent.length);
			filePath = path + name;
		} catch (Exception e) {
			Log.e("Util", "start com.fenrirex.util.Util.createFile"
					+ e.getMessage());
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
					Log.e("Util", "start com.fenrirex.util.Util.createFile"
							+ e.getMessage());
				}
			}
		}
		return filePath;
	}

	// 以multipart/form-data方式上传文件，返回服务器响应内容
	public static String post(String actionUrl, Map<String, String> params,
			FormFile[] files) throws IOException {
		// Each part is written as "--" + BOUNDARY, its headers, a blank line, the data and "\r\n".
		// The body ends with "--" + BOUNDARY + "--\r\n". Every part uses the form field name
		// file1.
		String BOUNDARY = "743520vjdk4e";
		String MULTIPART_FORM_DATA = "multipart/form-data";
		HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl)
				.openConnection();
		conn.setReadTimeout(5000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
				+ "; boundary=" + BOUNDARY);
		conn.connect();
		StringBuilder sb = new StringBuilder();
		DataOutputStream outStream = new DataOutputStream(
				conn.getOutputStream());
		for (FormFile file : files) {
			String s = "Content-Disposition: form-data; name=\"file1\";filename=\""
					+ file.getFileName() + "\"\r\n";
			String s1 = "Content-Type:" + file.getContentType() + "\r\n\r\n";
			outStream.write(("--" + BOUNDARY + "\r\n" + s + s1).getBytes());
			// A stream source takes precedence over getData() and is closed after copying. Without
			// a stream, getData() must not be null.
			if (file.getInStream() != null) {
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = file.getInStream().read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				file.getInStream().close();
			} else {
				outStream.write(file.getData(), 0, file.getData().length);
			}
			outStream.write("\r\n".getBytes());
		}
		byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
		outStream.write(end_data);
		outStream.flush();
		// getResponseCode blocks until the server answers. Any code other than 200, including
		// another 2xx code, throws RuntimeException before the body is read.
		int res = conn.getResponseCode();
		if (res != HttpURLConnection.HTTP_OK) {
			throw new RuntimeException("\u8bf7\u6c42\u5931\u8d25 ");
		}
		InputStream in = conn.getInputStream();
		int ch;
		// Each byte is cast straight to a char, so multi-byte UTF-8 in the response is not decoded
		// into the characters it encodes.
		while ((ch = in.read()) != -1) {
			sb.append((char) ch);
		}
		outStream.close();
		conn.disconnect();
		return sb.toString();
	}

	/**
	 * With res null, the file at mbsXmlPath is read, and the method returns silently if that file
	 * is absent. Otherwise av_Player.xml is read from the app assets. Exceptions are logged and
	 * not rethrown.
	 */
	public static void ReadMBSXML(Resources res) {
		Log.i("Util", "Start com.fenrirex.util.Util.ReadMBSXML");
		SAXReader reader = new SAXReader();
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding(MbsConfig.xmlEncode);
		try {
			Document document = null;
			if (res == null) {
				File mbsXml = new File(MbsConfig.mbsXmlPath);
				if (!mbsXml.exists()) {
					return;
				}
				document = reader.read(mbsXml);
			} else {
				document = reader.read(res.getAssets().open("av_Player.xml"));
			}
			Element root = document.getRootElement();
			// initParam must run before the serverIP and serverPort lookups below, because those
			// read the entries it stores.
			initParam(root);
			initType(root);
			initBean(root);
			initServices(root);
			initBeanUrl(root);
			String serverIP = MbsConfig.initParam.get("serverIP").getText();
			String serverPort = MbsConfig.initParam.get("serverPort").getText();
			if(serverIP.indexOf("http://")==-1){
				serverIP = "http://"+serverIP;
			}
			if(serverPort==null){
				serverPort="80";
			}
			MbsConfig.serverAddress = serverIP + ":" + serverPort;
		} catch (DocumentException e) {
			Log.e("Util", "Start com.fenrirex.util.Util.ReadMBSXML"
					+ e.getMessage());
		} catch (SecurityException e) {
			Log.e("Util", "Start com.fenrirex.util.Util.ReadMBSXML"
					+ e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.e("Util", "Start com.fenrirex.util.Util.ReadMBSXML"
					+ e.getMessage());
		} catch (ClassNotFoundException e) {
			Log.e("Util", "Start com.fenrirex.util.Util.ReadMBSXML"
					+ e.getMessage());
		} catch (NoSuchMethodException e) {
			Log.e("Util", "Start com.fenrirex.util.Util.ReadMBSXML"
					+ e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e("Util", "Start com.fenrirex.util.Util.ReadMBSXML"
					+ e.getMessage());
		} catch (InvocationTargetException e) {
			Log.e("Util", "Start com.fenrirex.util.Util.ReadMBSXML"
					+ e.getMessage());
		} catch (NoSuchFieldException e) {
			Log.e("Util", "Start com.fenrirex.util.Util.ReadMBSXML"
					+ e.getMessage());
		} catch (IOException e) {
			Log.e("Util", "Start com.fenrirex.util.Util.ReadMBSXML"
					+ e.getMessage());
		}
	}

	/**
	 * Each root-level init-param element becomes a Param: the element text becomes its text, and
	 * its attributes fill fields through setParam. It is stored in MbsConfig.initParam under its
	 * name, so a later duplicate name replaces an earlier one.
	 */
	@SuppressWarnings("unchecked")
	public static void initParam(Element root) throws ClassNotFoundException,
			SecurityException, NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException,
			NoSuchFieldException {
		Log.i("Util", "start com.fenrirex.util.Util.initParam");
		List<Element> elements = root.elements("init-param");
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				Element element = elements.get(i);
				Iterator<Attribute> it = element.attributeIterator();
				Param param = new Param();
				param.setText(element.getText());
				setParam(param, it);
				// A non-empty MbsConfig.IP overrides the XML serverIP text, which ReadMBSXML then
				// uses to build serverAddress.
				if(param.getName().equals("serverIP")&&!MbsConfig.IP.equals("")){
					param.setText(MbsConfig.IP);
				}
				MbsConfig.initParam.put(param.getName(), param);
			}
		}
	}

	/**
	 * Maps the name attribute of each root-level list element to the ordered Params built from
	 * that element's param children.
	 */
	@SuppressWarnings("unchecked")
	public static void initType(Element root) throws SecurityException,
			NoSuchFieldException, IllegalArgumentException,
			IllegalAccessException {
		Log.i("Util", "start com.fenrirex.util.Util.initType");
		List<Element> types = root.elements("list");
		if (types != null) {
			for (int i = 0; i < types.size(); i++) {
				Element el = types.get(i);
				String key = el.attributeValue("name");
				List<Element> details = el.elements("param");
				if (details != null) {
					List<Param> paramList = new ArrayList<Param>();
					for (int j = 0; j < details.size(); j++) {
						Element ed = details.get(j);
						Iterator<Attribute> it = ed.attributeIterator();
						Param fields = new Param();
						fields.setText(ed.getText());
						setParam(fields, it);
						paramList.add(fields);
					}
					MbsConfig.initType.put(key, paramList);
				}
			}
		}
	}

	// 通过反射把XML属性写入对象的同名字段
	public static void setParam(Object obj, Iterator<Attribute> it)
			throws SecurityException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		Log.i("Util",
				"start com.fenrirex.util.Util.setParam" + obj.getClass());
		while (it.hasNext()) {
			Attribute atr = it.next();
			// Every attribute name must match a field declared directly on the object's own class;
			// getDeclaredField ignores inherited fields. An unknown attribute throws
			// NoSuchFieldException, which aborts the whole load in ReadMBSXML. Values are set as
			// Strings, so a field of another type throws IllegalArgumentException. setAccessible
			// lets private fields be written.
			Field f = obj.getClass().getDeclaredField(atr.getName());
			f.setAccessible(true);
			f.set(obj, atr.getValue());
		}
	}

	/**
	 * Each bean element is built in three steps. Its attributes fill the Bean's fields, and its
	 * init-param children go into a TreeMap keyed by name, so they are sorted. Its url children
	 * become Urls, whose property children each carry a list of init-params. The finished Bean is
	 * added to MbsConfig.beans under its name.
	 */
	@SuppressWarnings("unchecked")
	public static void initBean(Element root) throws SecurityException,
			NoSuchFieldException, IllegalArgumentException,
			IllegalAccessException {
		Log.i("Util", "start com.fenrirex.util.Util.initBean");
		List<Element> elements = root.elements("bean");
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				Element element = elements.get(i);
				Bean bean = new Bean();
				Iterator<Attribute> it = element.attributeIterator();
				setParam(bean, it);
				List<Element> temp = element.elements("init-param");
				if (temp != null && temp.size() > 0) {
					Map<String, Param> params = new TreeMap<String, Param>();
					for (int j = 0; j < temp.size(); j++) {
						Element p = temp.get(j);
						String key = p.attributeValue("name");
						Iterator<Attribute> itp = p.attributeIterator();
						Param iparam = new Param();
						iparam.setText(p.getText());
						setParam(iparam, itp);
						params.put(key, iparam);
					}
					bean.setParams(params);
				}
				// temp is reused for the url children once the init-param children have been
				// handled.
				temp = element.elements("url");
				if (temp != null && temp.size() > 0) {
					Map<String, Url> urls = new TreeMap<String, Url>();
					for (int j = 0; j < temp.size(); j++) {
						Element p = temp.get(j);
						Iterator<Attribute> itp = p.attributeIterator();
						String key = p.attributeValue("name");
						Url url = new Url();
						setParam(url, itp);
						List<Element> temp2 = p.elements("property");
						if (temp2 != null && temp2.size() > 0) {
							Map<String, Property> properties = new TreeMap<String, Property>();
							for (int k = 0; k < temp2.size(); k++) {
								Element pr = temp2.get(k);
								List<Element> temp3 = pr.elements("init-param");
								Property proper = new Property();
								Iterator<Attribute> itpo = pr
										.attributeIterator();
								setParam(proper, itpo);
								if (temp3 != null && temp3.size() > 0) {
									List<Param> pp = new ArrayList<Param>();
									for (int l = 0; l < temp3.size(); l++) {
										Element par = temp3.get(l);
										Param iparam = new Param();
										Iterator<Attribute> itpp = par
												.attributeIterator();
										iparam.setText(par.getText());
										setParam(iparam, itpp);
										pp.add(iparam);
									}
									proper.setParams(pp);
								}
								// Properties are keyed by the name field that setParam filled from
								// the attributes, so a property with no name attribute is stored
								// under null.
								properties.put(proper.getName(), proper);
							}
							url.setPropertys(properties);
						}
						urls.put(key, url);
					}
					bean.setUrls(urls);
				}
				MbsConfig.beans.put(bean.getName(), bean);
			}
		}
	}

	/**
	 * Builds each service element in the same way initBean builds beans, with sorted init-param
	 * and url maps and nested properties, and adds it to MbsConfig.services under its name.
	 */
	@SuppressWarnings("unchecked")
	public static void initServices(Element root) throws SecurityException,
			IllegalArgumentException, NoSuchFieldException,
			IllegalAccessException {
		Log.i("Util", "start com.fenrirex.util.Util.initServices");
		List<Element> elements = root.elements("service");
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				Element element = elements.get(i);
				Iterator<Attribute> it = element.attributeIterator();
				Service service = new Service();
				setParam(service, it);
				List<Element> tempEle = element.elements("init-param");
				List<Element> tempUrl = element.elements("url");
				if (tempEle != null && tempEle.size() > 0) {
					Map<String, Param> params = new TreeMap<String, Param>();
					for (int j = 0; j < tempEle.size(); j++) {
						Element p = tempEle.get(j);
						String key = p.attributeValue("name");
						Iterator<Attribute> itp = p.attributeIterator();
						Param param = new Param();
						param.setText(p.getText());
						setParam(param, itp);
						params.put(key, param);
					}
					service.setParams(params);
				}
				if (tempUrl != null && tempUrl.size() > 0) {
					Map<String, Url> urls = new TreeMap<String, Url>();
					for (int j = 0; j < tempUrl.size(); j++) {
						Element p = tempUrl.get(j);
						Iterator<Attribute> itp = p.attributeIterator();
						String key = p.attributeValue("name");
						Url url = new Url();
						setParam(url, itp);
						List<Element> temp = p.elements("property");
						if (temp != null && temp.size() > 0) {
							Map<String, Property> properties = new TreeMap<String, Property>();
							for (int k = 0; k < temp.size(); k++) {
								Element pr = temp.get(k);
								List<Element> temp2 = pr.elements("init-param");
								Property proper = new Property();
								Iterator<Attribute> itpo = pr
										.attributeIterator();
								setParam(proper, itpo);
								if (temp2 != null && temp2.size() > 0) {
									List<Param> pp = new ArrayList<Param>();
									for (int l = 0; l < temp2.size(); l++) {
										Element par = temp2.get(l);
										Param iparam = new Param();
										Iterator<Attribute> itpp = par
												.attributeIterator();
										iparam.setText(par.getText());
										setParam(iparam, itpp);
										pp.add(iparam);
									}
									proper.setParams(pp);
								}
								properties.put(proper.getName(), proper);
							}
							url.setPropertys(properties);
						}
						urls.put(key, url);
					}
					service.setUrls(urls);
				}
				MbsConfig.services.put(service.getName(), service);
			}
		}
	}

	/**
	 * Each bean-url element contributes only its message children, kept in a HashMap by name.
	 * Attributes of the bean-url element itself are not read.
	 */
	@SuppressWarnings("unchecked")
	public static void initBeanUrl(Element root) throws SecurityException,
			IllegalArgumentException, NoSuchFieldException,
			IllegalAccessException {
		Log.i("Util", "start com.fenrirex.util.Util.initBeanUrl");
		List<Element> bus = root.elements("bean-url");
		if (bus != null) {
			List<BeanUrl> list = new Vector<BeanUrl>();
			for (int i = 0; i < bus.size(); i++) {
				BeanUrl bean = new BeanUrl();
				Element element = bus.get(i);
				List<Element> messages = element.elements("message");
				if (messages != null && messages.size() > 0) {
					Map<String, Message> rs = new HashMap<String, Message>();
					for (int j = 0; j < messages.size(); j++) {
						Element me = messages.get(j);
						Iterator<Attribute> it = me.attributeIterator();
						Message message = new Message();
						setParam(message, it);
						rs.put(message.getName(), message);
					}
					bean.setMessages(rs);
				}
				list.add(bean);
			}
			// The whole list replaces MbsConfig.beanUrl, whereas the other init methods add
			// entries into the existing maps.
			MbsConfig.beanUrl = list;
		}
	}

	/**
	 * Implemented in native code through JNI. A call throws UnsatisfiedLinkError unless a loaded
	 * native library supplies it.
	 */
	public static native int scrcap(byte buf[]);
}
