/*
 * Holds the player's process-wide state in static fields: view lists, parsed component and service
 * maps, download counters, log buffers and storage paths. CreateDir is the setup entry point. It
 * calls IniDir, which first has GetSetting read a root path from another package's shared
 * preferences and then derives every subdirectory path from that root. CreateDir then creates
 * those folders and seeds the config XML and the weather assets from the APK assets when they are
 * absent. The static context must be set before any of these run, or GetSetting throws a
 * NullPointerException from createPackageContext.
 */
package com.syrelix.base.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.syrelix.base.entity.Bean;
import com.syrelix.base.entity.BeanUrl;
import com.syrelix.base.entity.DownFile;
import com.syrelix.base.entity.DownFileData;
import com.syrelix.base.entity.Param;
import com.syrelix.base.entity.Service;
import com.syrelix.base.view.ClockView;
import com.syrelix.base.view.TextView;
import com.syrelix.base.view.VideoView;
import com.syrelix.base.view.WebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/*
 * 配置参数
 */

public class MbsConfig {

	//视频、图片、文字等list
	public static List<WebView> allViewList = new Vector<WebView>();
	public static List<WebView> webViewList = new Vector<WebView>();
	public static List<com.syrelix.base.view.ImageView> imageViewList = new Vector<com.syrelix.base.view.ImageView>();
	public static List<VideoView> videoViewList = new Vector<VideoView>();
	public static List<TextView> textViewList = new Vector<TextView>();
	public static List<ClockView> clockViewList = new Vector<ClockView>();

	//新增的视频、图片、文字等list
	public static List<WebView> newWebViewList = new Vector<WebView>();
	public static List<com.syrelix.base.view.ImageView> newImageViewList = new Vector<com.syrelix.base.view.ImageView>();
	public static List<VideoView> newVideoViewList = new Vector<VideoView>();
	public static List<TextView> newTextViewList = new Vector<TextView>();
	public static List<ClockView> newClockViewList = new Vector<ClockView>();

	public static AbsoluteLayout absoluteLayout;	//布局容器
	// 存放页面组件信息
	public static Map<String, Param> initParam = new HashMap<String, Param>();
	/**
	 * TreeMap keeps keys sorted, so iterating initType, beans and services visits entries in key
	 * order rather than insertion order.
	 */
	public static Map<String, List<Param>> initType = new TreeMap<String, List<Param>>();
	public static Map<String, Bean> beans = new TreeMap<String, Bean>();
	public static Map<String, Service> services = new TreeMap<String, Service>();
	public static List<BeanUrl> beanUrl = new Vector<BeanUrl>();
	public static ImageView imageShow=null;
	public static ImageView imageHidden=null;
	public static String showImageName = "";

	//客户端参数，请求服务端参数
	public static Object downThread;
	public static Object downProgressThread;
	public static boolean isFlag = false;
	/**
	 * DownFileData.getDownProgress resets this to 0 once progress reaches 100%.
	 */
	public static int sendState = 0;
	public static String serverAddress = "";	//服务器端地址
	public static String version = "1.0";		//版本号
	public static String playerAddress = "android";	//播放器地址
	public static String IP_Client = "";		//客户端IP地址
	public static String downType = "down_fileList";		//客户端执行的操作类型

	//下载更新文件参数
	public static DownFileData downFileData = new DownFileData();	//存放下载文件的类型，下载文件总大小（总数据）、已下载文件的大小（背景数据）
	public static Vector<DownFile> oldFiles = new Vector<DownFile>();	//存放原有素材文件信息
	public static int openThreadSize = 0;
	/**
	 * Incremented by DownFileData.updateCloseThread while holding the download vector's lock.
	 */
	public static int closeThreadSize = 0;
	public static int allOver = 0;

	//日志文件
	public static String LOG_PATH_SDCARD_DIR;	//日志存储的文件夹路径
	public static StringBuffer INFOLOG = new StringBuffer();		//播放列表及单个媒体播放完后的日志
	public static StringBuffer DUBLOG = new StringBuffer();			//接收到的信息
	public static StringBuffer ERRORLOG = new StringBuffer();		//异常
	/**
	 * Access mode passed to getSharedPreferences in GetSetting.
	 */
	public static int  MODE             = Context.MODE_PRIVATE;

	//播放列表及素材、报警文件
	public static String rootPath = "mnt/sdcard/";   //根目录
	/**
	 * Built by plain concatenation in IniDir, so any root path must end with "/". The default
	 * "mnt/sdcard/" has no leading slash, so File resolves it relative to the working directory.
	 */
	public static String basePath;		//mbs文件的根目录，如：mnt/sdcard/MBSPlayerz/
	public static String playlist;		//mnt/sdcard/MBSPlayerz/playlist/
	public static String sourcelist;	//mnt/sdcard/MBSPlayerz/source/
	public static String imageViewPath;	//广告图片保存位置mnt/sdcard/MBSPlayerz/mbs/
	//报警多媒体文件
	public static String messageImg;	//mnt/sdcard/MBSPlayerz/msg/
	public static String weatherPath;	//mnt/sdcard/MBSPlayerz/weather/
	//新的更新方式使用到的路径
	public static String mbsXmlPath;		//配置文件信息存放位置
	public static String fileList_new;
	public static String playlistInsert;
	public static String fileList_insert;
	public static String fileListPath;
	public static String eplaylist;
	public static final String FILELISTNAME = "fileList";
	public static final String PLAYTYPE = "playType";
	/**
	 * Package whose shared preferences GetSetting reads instead of this app's own.
	 */
	public static final String PREFERENCE_PACKAGE = "com.syrelix.mbstools";
	public static Context context;
	public static String IP = "";
	public static boolean IsAdvertise = false;
	public static String playlistCoding = "gbk";	//播放列表编码
	public static String xmlEncode = "utf-8";		//xml文档编码
	public static long monitorTime = 60;
	//设置
	public final static String PREFERENCE_NAME = "config";


	/**
	 * All path fields stay null until this runs. GetSetting is called first so a stored root
	 * overrides the default before any path is built, and calling it again rebuilds every path
	 * from the current root.
	 */
	@SuppressWarnings("static-access")
	public  static  void    IniDir()
	{
		GetSetting();
		basePath = rootPath + "MBSPlayerz/";
		playlist =  basePath + "playlist/";
		sourcelist  =basePath +"source/";
		messageImg = basePath + "msg/";
		MbsConfig.LOG_PATH_SDCARD_DIR = basePath + "mbs/log";
		MbsConfig.imageViewPath = basePath+"mbs/";     //广告图片存放位置
		MbsConfig.fileList_new =basePath +"fileList_new/";
		MbsConfig.fileList_insert = basePath +"fileList_insert/";
		MbsConfig.playlistInsert = MbsConfig.fileList_insert + "playlist/";
		// The file list root is basePath itself, not a subfolder.
		MbsConfig.fileListPath = basePath;
		MbsConfig.weatherPath = basePath+"weather/";     //天气预报的的图片存放路径
		MbsConfig.eplaylist = basePath + "fileList_new/eplaylist/";
		MbsConfig.mbsXmlPath = basePath+"av_Player.xml";	//xml配置文件路径
	}
	/**
	 * If the preference package is not installed, the trace is printed and systemContext stays
	 * null. The following getSharedPreferences call then throws a NullPointerException, which the
	 * second catch swallows, leaving IP, IsAdvertise and rootPath unchanged.
	 */
	public static void GetSetting() {
		//同时发布多个程序时，设置系统权限
		 Context systemContext = null;
		 try {
			 systemContext = context.createPackageContext(PREFERENCE_PACKAGE,
			 Context.CONTEXT_IGNORE_SECURITY);
			 } catch (PackageManager.NameNotFoundException e1) {
			 e1.printStackTrace();
			 }
	    try {
	        SharedPreferences prefsManager = systemContext.getSharedPreferences(
	        PREFERENCE_NAME, MODE);
	        IP=prefsManager.getString("IP", "");
	        IsAdvertise=prefsManager.getBoolean("CheckAdbPost",false);
	        String strRootPath = prefsManager.getString("rootPath", "");
	        // A missing "rootPath" key yields "", which keeps the current rootPath.
	        if (!"".equals(strRootPath)) {
	        	rootPath = strRootPath;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	/**
	 * 创建文件夹
	 * @param dirpath String类型;文件夹所在的路径
	 */
	public static void CheckDir(String dirpath)
	{
		// mkdirs also creates missing parents and its result is ignored, so a failure, such as a
		// regular file at this path, shows up only in later checks like CheckDirExist.
		File f = new File(dirpath);
		if (!f.isDirectory())
		{
			f.mkdirs();
		}
	}
	/**
	 * 判断文件夹是否存在
	 * @param dirpath String类型;文件夹所在的路径
	 * @return boolean类型;判断文件夹是否存在标识
	 */
	public static boolean CheckDirExist(String dirpath)
	{
		File f = new File(dirpath);
		if (!f.isDirectory())
			return false;
		else
			return true;
	}

	/**
	 * Returns true only when basePath exists as a directory; the subfolder results are not
	 * checked. The XML and weather seeding below runs even when this is false.
	 */
	public static boolean CreateDir() {
		boolean flag = false;
		MbsConfig.IniDir();
		MbsConfig.CheckDir(MbsConfig.basePath);
		if (CheckDirExist(MbsConfig.basePath) == true) {
			MbsConfig.CheckDir(MbsConfig.playlist);
			MbsConfig.CheckDir(MbsConfig.sourcelist);
			MbsConfig.CheckDir(MbsConfig.messageImg);
			MbsConfig.CheckDir(MbsConfig.LOG_PATH_SDCARD_DIR);
			MbsConfig.CheckDir(MbsConfig.imageViewPath);
			MbsConfig.CheckDir(MbsConfig.fileList_new);
			MbsConfig.CheckDir(MbsConfig.fileList_insert);
			MbsConfig.CheckDir(MbsConfig.playlistInsert);
			MbsConfig.CheckDir(MbsConfig.weatherPath);
			MbsConfig.CheckDir(MbsConfig.eplaylist);
			flag = true;
		}
		// Copies av_Player.xml only when it is missing, so a config already on disk is never
		// overwritten.
		if (!Checkfile(mbsXmlPath)) {
			CopyFileToMBS("av_Player.xml", mbsXmlPath);
		}
		// Treats weather/img/ as the marker that the weather assets were copied; without it the
		// whole "weather" asset tree is written into weatherPath.
		if (!CheckDirExist(weatherPath + "img/")) {
			CopyAssets("weather", weatherPath);
		}

		return flag;
	}
	/**
	 * 判断文件是否存在
	 * @param filepath String类型;文件所在的路径
	 * @return boolean类型;判断文件是否存在标识
	 */
	public static boolean Checkfile(String filepath)
	{
		File f = new File(filepath);
		return f.exists();
	}
	/**
	 * 判断Assets下的路径是否为目录（无法作为文件打开时视为目录）
	 */
	private static boolean ValidateDir(String Path) {
		InputStream imstream;
		// AssetManager.open succeeds only for files, so this flips to false only for a real file.
		// A folder, or a path that does not exist, returns true.
		boolean havedir = true;
		try {
			imstream = context.getResources().getAssets().open(Path);
			imstream.close();
			havedir = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return havedir;
	}

	/**
	 * 描述 复制Assets下内容到文件系统
	 */
	private static void CopyAssets(String assetDir, String dir) {
		// Mirrors the asset folder assetDir into dir, recursing into subfolders. If listing fails,
		// nothing is copied.
		String[] files;
		try {
			// 获得Assets下文件
			files = context.getResources().getAssets().list(assetDir);
		} catch (IOException e) {
			return;
		}

		File mWorkingPath = new File(dir);
		// 如果文件系统上文件夹不存在，创建文件路径
		if (!mWorkingPath.exists()) {
			mWorkingPath.mkdirs();
		}

		for (int i = 0; i < files.length; i++) {
			try {
				// A name containing a dot is taken as a file without probing; any other name is
				// probed with ValidateDir.
				String fileName = files[i];
				// 判断提取到的东西是否是文件，是文件则直接拷贝
				if (fileName.contains(".") == true
						|| ValidateDir(assetDir + "/" + fileName) == false) {
					File outFile = new File(mWorkingPath, fileName);
					// Deleting first means each run replaces an earlier copy.
					if (outFile.exists()){
						outFile.delete();
					}
					InputStream in = null;
					// An empty assetDir means the asset root, where entry names carry no prefix.
					if (assetDir.length() != 0){
						in = context.getResources().getAssets().open(assetDir + "/" + fileName);
					} else{
						in = context.getResources().getAssets().open(fileName);
					}
					OutputStream out = new FileOutputStream(outFile);
					// Transfer bytes from in to out
					byte[] buf = new byte[1024];
					int len;
					// read returns -1 at end of stream, which ends the loop.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
				} else{
					// 是目录则递归拷贝
					if (assetDir.length() == 0){
						// dir must end with "/" because names are appended directly; the recursive
						// call keeps that rule. Example: CopyAssets("weather", ".../weather/")
						// with entry "img" recurses as CopyAssets("weather/img",
						// ".../weather/img/").
						CopyAssets(fileName, dir + fileName + "/");
					} else{
						CopyAssets(assetDir + "/" + fileName, dir + fileName
								+ "/");
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 描述  把Assets下的单个文件复制到指定路径，成功返回0，失败返回-1
	 */
	public static int CopyFileToMBS(String fromFile, String toFile) {
		// Any exception, such as a missing asset or an unwritable destination, gives -1.
		// FileOutputStream truncates an existing destination, so it is overwritten. CreateDir
		// ignores the result.
		try {
			InputStream fosfrom = context.getResources().getAssets().open(fromFile);
			OutputStream fosto = new FileOutputStream(toFile);
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); // 将内容写到新文件当中
			}
			fosfrom.close();
			fosto.close();
		} catch (Exception e) {
			return -1;
		}
		return 0;
	}
}
