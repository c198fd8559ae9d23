/*
 * Carries out player commands that arrive through CmdServiceBroadReciever. It registers the player
 * with the server and reports its status. It writes a bundled rebooter binary to a private
 * directory and marks it executable through su, reboots through su, exits the app, and sets the
 * music volume. Server calls build their URLs from MbsConfig values. The status report streams a
 * text body that lists the lines of each playlist file in the current playbill. installRebooter
 * must run before grantRebooterPermission, because the shared static rebooterPath is set only by
 * the first.
 */
package com.fenrirex.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.Url;
import com.syrelix.base.util.Log;
import com.syrelix.base.util.Util;
import com.fenrirex.MbsActivity;
import com.fenrirex.R;
import com.fenrirex.player.Playbill;
import com.fenrirex.playerCache.ApplicationContent;
import com.fenrirex.playerUtil.PlayerUtil;
import com.fenrirex.reciever.CmdServiceBroadReciever;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CmdService extends BaseService {
	public CmdServiceBroadReciever receiver = new CmdServiceBroadReciever(this);
	Process process = null;
	Process process1 = null;
	DataOutputStream os = null;
	DataInputStream is = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("CmdService", "start com.fenrirex.service.CmdService.onCreate");
		setParamList(this.getClass());
		registerBroadcastReceiver(this.getClass(),receiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("CmdService", "start com.fenrirex.service.CmdService.onBind");
		return null;
	}

	// 注册播放器动作
	public void register() {
		Log.i("CmdService", "start com.fenrirex.service.CmdService.register");
		try {
			// The "registerUrl" entry supplies both the path appended to the server address and
			// the HTTP method passed to Util.getHtml.
			Url url = MbsConfig.services.get("CmdService").getUrls().get("registerUrl");
			String playerID = MbsConfig.playerAddress;
			String clientIP = MbsConfig.IP_Client;
			String param = MbsConfig.serverAddress
					+ url.getType()
					+ "?ID="
					+ playerID
					+ "&version="
					+ MbsConfig.version
					+ "&IP_Client="
					+ clientIP
					+ "";
			String encode = "utf8";
			String data = "";
			String method = url.getMethod();
			Util.getHtml(param, encode, method, data);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("CmdService", "start com.fenrirex.service.CmdService.register");
		}
	}

    /** 
     * 上报播放器的状态 
     */ 
	public void getSysStatus() {
		Log.i("MbsActivity","start com.fenrirex.service.CmdService.getSysStatus");
		URL url = null;
		InputStream is = null;
		PrintWriter dos = null;
		String monitorUrl = MbsConfig.serverAddress
				+ "/mbs/player.do?do=notify&playerID="
				+ MbsConfig.playerAddress;
		try {
			url = new URL(monitorUrl);
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setRequestProperty("Content-type", "text/plain");
			con.setRequestProperty("Proxy-Connection", "Keep-Alive");
			con.setRequestProperty("User-Agent", "directclient");
			con.setRequestProperty("Charset", "gbk");
			con.setDoOutput(true);
			con.setDoInput(true);
			dos = new PrintWriter(new OutputStreamWriter(con.getOutputStream(),"gbk"));
			String time = sf.format(new Date());
			// The body begins with a line made of the current timestamp followed by
			// ",System,[GetSysStatus]". Every body line ends with CRLF.
			dos.write(time + ",System,[GetSysStatus]" + "\r\n");
			// This reports the default display size as width*height, for example
			// "[DisplayRatio=1920*1080]".
			dos.write("[DisplayRatio="
					+ MbsActivity.wmManager.getDefaultDisplay()
							.getWidth() + "*"
					+ MbsActivity.wmManager.getDefaultDisplay().getHeight()
					+ "]" + "\r\n");
			Playbill playBill = ApplicationContent.playbillAll.now_Playbill;
			List<String> contents = null;
			if (playBill != null) {
				// Each list id names a file under MbsConfig.playlist. Every line that
				// PlayerUtil.contentList returns for that file is written to the body in order. A
				// null playbill, or an empty or null list, adds no playlist lines.
				List<String> slist = playBill.getSlist();// 待播放状态下去文件的listid
				if (null != slist && slist.size() > 0) {
					for (int i = 0; i < slist.size(); i++) {
						String listid = slist.get(i);
						File file = new File(MbsConfig.playlist + listid);
						contents = PlayerUtil.contentList(file);
						if (null != contents && contents.size() > 0) {
							for(int j=0;j<contents.size();j++){
								String con2 = contents.get(j);
								con2= new String(con2.getBytes("UTF-8"));
								dos.write(con2 + "\r\n");
							}
						}
					}
				}
			}
			// After a trailing space, flushing and closing the writer completes the request body.
			dos.write(" ");
			dos.flush();
			dos.close();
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
	}

	// 安装rebooter
	static String rebooterPath = "";

	public static boolean installRebooter(Context ctx) {
		Log.i("MbsActivity",
				"start com.fenrirex.service.CmdService.installRebooter");
		boolean result = true;
		try {
			String dfPath = ctx.getDir("raw",
					Context.MODE_PRIVATE).getAbsolutePath()
					+ "/rebooter";
			rebooterPath = dfPath;
			InputStream is = ctx.getResources().openRawResource(R.raw.rebooter);
			// The buffer is sized from available() and filled by a single read. Its bytes are then
			// written to the private "raw" directory as "rebooter".
			byte[] buf = new byte[is.available()];
			is.read(buf);
			FileOutputStream out = new FileOutputStream(dfPath);
			out.write(buf);
			out.close();
			is.close();
			// A failed chmod makes the whole install report false, even though the file was
			// written.
			if (!grantRebooterPermission()) {
				result = false;
			}
		} catch (Exception e) {
			Log.e("MbsActivity",
					"start com.fenrirex.service.CmdService.installRebooter"
							+ e.getMessage());
			result = false;
		}
		return result;
	}

	// 给予rebooter执行权限
	private static boolean grantRebooterPermission() {
		Log.i("MbsActivity",
				"start com.fenrirex.service.CmdService.grantRebooterPermission");
		boolean result = true;
		try {
			// Commands are fed to su's standard input. The final "exit" ends that shell so that
			// waitFor can return.
			Process process = Runtime.getRuntime().exec("su");
			OutputStream os = process.getOutputStream();
			DataOutputStream dos = new DataOutputStream(os);
			StringBuffer command = new StringBuffer("chmod 755 ");
			command.append(rebooterPath + "\n");
			dos.writeBytes(command.toString());
			dos.writeBytes("exit\n");
			dos.flush();
			dos.close();
			process.waitFor();
			InputStream is = process.getErrorStream();
			DataInputStream dis = new DataInputStream(is);
			// Only the first line of error output is checked. With no error output the grant
			// counts as successful; otherwise it fails only when that line contains "not allowed
			// to su".
			String err = dis.readLine();
			process.destroy();
			if (err == null) {
				result = true;
			} else {
				result = !err.contains("not allowed to su");
			}
		} catch (Exception e) {
			Log.e("MbsActivity",
					"start com.fenrirex.service.CmdService.grantRebooterPermission"
							+ e.getMessage());
			result = false;
		}
		return result;
	}

	// 退出程序
	public void exitPro() {
		Intent intent = new Intent();
		intent.setClass(this, MbsActivity.class);
		stopService(intent);
		String packageName = getPackageName();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// After restartPackage, the current process is killed outright, so nothing after this call
		// runs.
		am.restartPackage(packageName);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// 设备重启
	public void rebooter() {
		try {
			Process proc = Runtime.getRuntime().exec("su");
			// "reboot" is sent to a root shell, followed by "exit" so the shell ends if the reboot
			// does not happen.
			String ex = "reboot\nexit\n";
			proc.getOutputStream().write(ex.getBytes());
			proc.getOutputStream().flush();
			int re = proc.waitFor();
			// A non-zero exit status raises a SecurityException. The catch below only prints it,
			// so callers never see a failure.
			if (re == 0) {
			} else {
				throw new SecurityException();
			}
		} catch (Exception e) {
			// root套件检查部通过，回报异常
			e.printStackTrace();
		}

	}

    /** 
     * 设置播放器音量
     * @param volume 音量百分比
     */ 
	public void SetVolume(String[] volume) {
		Log.i("CmdService", "start com.fenrirex.service.CmdService.SetVolume");
		try {

			AudioManager mAudioManager = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			int volumeCount = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			// The percentage is scaled to the stream's maximum with integer division. For example,
			// a maximum of 15 and "50" give 15*50/100 = 7. A missing element or non-numeric text
			// throws, and the error is logged below.
			int v = volumeCount * Integer.valueOf(volume[0]) / 100;
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, v,
					AudioManager.FLAG_SHOW_UI);

			System.out.println();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("CmdService", "start com.fenrirex.service.CmdService.register");
		}
	}
}
