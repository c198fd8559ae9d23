/*
 * Holds the player's shared runtime state as static fields, read and written by other classes
 * without instances. mapBasePlayer is the main registry of players keyed by id, and the per-type
 * maps are views that PlayerUtil.playerType rebuilds from it. The class also holds the Flash HTML
 * template, shared date formats, the regular and insert playbills, thread handles, screen size and
 * lists of retired players and views. Loading the class builds both playbills, marks the insert
 * one and starts the post-content thread, so the first access to any field starts that thread.
 */
package com.fenrirex.playerCache;

import android.view.View;

import com.syrelix.base.cache.MbsConfig;
import com.fenrirex.player.BasePlayer;
import com.fenrirex.player.ClockPlayer;
import com.fenrirex.player.FlashPlayer;
import com.fenrirex.player.ImgPlayer;
import com.fenrirex.player.PlaybillAll;
import com.fenrirex.player.TextPlayer;
import com.fenrirex.player.VideoPlayer;
import com.fenrirex.thread.BaseThread;
import com.fenrirex.thread.CalendarStartThread;
import com.fenrirex.thread.HeartbeatThread;
import com.fenrirex.thread.PostContentThread;
import com.fenrirex.thread.WeatherThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class ApplicationContent {

	/**
	 * 播放器列表
	 */
	public static Map<String, BasePlayer> mapBasePlayer = new TreeMap<String, BasePlayer>();

	/**
	 * The type maps hold no players of their own: PlayerUtil.playerType clears and refills them
	 * from mapBasePlayer, so they lag behind it until that method runs again.
	 */
	public static Map<String, FlashPlayer> mapFlashPlayer = new TreeMap<String, FlashPlayer>();
	public static Map<String, VideoPlayer> mapVideoPlayer = new TreeMap<String, VideoPlayer>();
	public static Map<String, ImgPlayer> mapImgPlayer = new TreeMap<String, ImgPlayer>();
	public static Map<String, TextPlayer> mapMsgPlayer = new TreeMap<String, TextPlayer>();
	public static Map<String, ClockPlayer> mapClkPlayer = new TreeMap<String, ClockPlayer>();
	/**
	 * Flash模板
	 */
	public static String flash_moban = "<script type=\"text/javascript\">document.ontouchmove = function(e){ e.preventDefault();} </script><div style=\"width:${width};height:${height}\"><embed src=\"${flashName}\" type=\"application/x-shockwave-flash\"  style=\"position: absolute;\" wmode=\"transparent\" scale=\"exactfit\" quality=\"high\" width=\"100%\" height=\"100%\"></div>";

	/**
	 * 日期格式
	 */
	public static SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat(
			"yyyyMMddHHmmss");
	public static SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
	public static SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat(
			"yyyy-MM-dd");
	public static SimpleDateFormat yyyy_MM_dd_HH_mm_ss = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * 线程对象保存集合
	 */
	public static List<BaseThread> monitorThread = new ArrayList<BaseThread>();
	
	/**
	 * Built from MbsConfig.playlist when the class loads, so that value must already be set before
	 * the first access to ApplicationContent.
	 */
	public static PlaybillAll playbillAll = new PlaybillAll(
			MbsConfig.playlist);
	
	/**
	 * Built like playbillAll but from MbsConfig.playlistInsert, giving a second playbill kept
	 * apart from the regular one.
	 */
	public static PlaybillAll playbillAllInsert = new PlaybillAll(
			MbsConfig.playlistInsert);
	
	static{
		// Static initializers run in textual order, so playbillAllInsert already exists here;
		// setInsert(1) sets the insert flag on it, which playbillAll does not get.
		playbillAllInsert.setInsert(1);
	}
	/**
	 * 定时插播线程
	 */
	public static CalendarStartThread calendarStartThread = null;
	/**
	 * 心跳包发送线程
	 */
	public static HeartbeatThread heartbeatThread = null;
	/**
	 * Unlike the other thread handles, which start as null, this one is created when the class
	 * loads.
	 */
	public static PostContentThread postcontent = new PostContentThread();
	public static WeatherThread weatherThread = null;
	/**
	 * 屏宽
	 */
	public static int window_width = 0;
	/**
	 * 屏高
	 */
	public static int window_height = 0;
	/**
	 * 汇集旧的播放器并删除
	 */
	public static List<BasePlayer> oldPlayers = new Vector<BasePlayer>();
	/**
	 * 汇集所有旧的播放器，防止再次被加入新的集合中
	 */
	public static List<BasePlayer> allOldPlayers = new Vector<BasePlayer>();
	/**
	 * 汇集给被删除的旧播放器的view
	 */
	public static List<View> oldViews = new Vector<View>();
	
	static {
		// Placed after every field above, so the thread starts only once all static state is set.
		postcontent.start();
	}

}
