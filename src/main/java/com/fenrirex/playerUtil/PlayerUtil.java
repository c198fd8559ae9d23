/*
 * Turns playlist text into player objects held in ApplicationContent.mapBasePlayer. contentList
 * reads a playlist file into lines, and saveMaterial takes one content line, uses initBaseModel to
 * fill a MaterialModel from its space-separated key=value tokens, and adds that model to the
 * player registered under the list name. playerType then sorts the registry into the per-type
 * maps, which stopMessageThread reads to stop scrolling text views. newHtmlFile writes an HTML
 * page from the Flash template filled with a model's file name and size.
 */
package com.fenrirex.playerUtil;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.MaterialModel;
import com.syrelix.base.util.Log;
import com.syrelix.base.view.TextView;
import com.fenrirex.player.BasePlayer;
import com.fenrirex.player.ClockPlayer;
import com.fenrirex.player.FlashPlayer;
import com.fenrirex.player.ImgPlayer;
import com.fenrirex.player.TextPlayer;
import com.fenrirex.player.VideoPlayer;
import com.fenrirex.playerCache.ApplicationContent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlayerUtil {
	/**
	 * 
	 * 初始化播放器类型到集合中
	 * 
	 * @return void
	 */
	public static void playerType() {
		Log.i("Util", "start com.fenrirex.util.Util.playerType");
		// The type maps are emptied first and rebuilt from scratch, so a player removed from
		// mapBasePlayer also drops out of its type map.
		ApplicationContent.mapFlashPlayer.clear();
		ApplicationContent.mapVideoPlayer.clear();
		ApplicationContent.mapImgPlayer.clear();
		ApplicationContent.mapMsgPlayer.clear();
		ApplicationContent.mapClkPlayer.clear();
		Map<String, BasePlayer> players = ApplicationContent.mapBasePlayer;

		// mapBasePlayer is a TreeMap, so players are visited in key order; the type maps are keyed
		// by getId(), which saveMaterial sets equal to the registry key.
		Iterator<Map.Entry<String, BasePlayer>> it = players.entrySet().iterator();

		try {
			while (it.hasNext()) {
				Map.Entry<String, BasePlayer> entry = it.next();
				BasePlayer player = entry.getValue();
				// The checks run in this order and the first match wins; a player matching none of
				// the five types is left out of every type map.
				if (player instanceof FlashPlayer) {
					FlashPlayer flashPlayer = (FlashPlayer) player;
					ApplicationContent.mapFlashPlayer.put(flashPlayer.getId(),
							flashPlayer);
				} else if (player instanceof VideoPlayer) {
					VideoPlayer videoPlayer = (VideoPlayer) player;
					ApplicationContent.mapVideoPlayer.put(videoPlayer.getId(),
							videoPlayer);
				} else if (player instanceof ImgPlayer) {
					ImgPlayer imgPlayer = (ImgPlayer) player;
					ApplicationContent.mapImgPlayer.put(imgPlayer.getId(),
							imgPlayer);
				} else if (player instanceof TextPlayer) {
					TextPlayer textPlayer = (TextPlayer) player;
					ApplicationContent.mapMsgPlayer.put(textPlayer.getId(),
							textPlayer);
				} else if (player instanceof ClockPlayer) {
					ClockPlayer clockPlayer = (ClockPlayer) player;
					ApplicationContent.mapClkPlayer.put(clockPlayer.getId(),
							clockPlayer);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 停止滚动消息线程
	 * 
	 * @return void
	 */
	public static void stopMessageThread() {
		// Reads the map built by playerType, so that method must run first for the current text
		// players to be reached.
		Map<String, TextPlayer> mapMsgPlayer = ApplicationContent.mapMsgPlayer;
		if (mapMsgPlayer != null) {

			for (Iterator<String> iterator = mapMsgPlayer.keySet().iterator(); iterator
					.hasNext();) {

				String key = iterator.next();
				TextPlayer mp = mapMsgPlayer.get(key);
				// Casts each text player's view to the project's TextView to call stop().
				TextView mpv = (TextView) mp.getView();
				mpv.stop();
			}
		}
	}
	
	/**
	 * 
	 * 初始化BaseModel,公共部分统一赋值，方便处理
	 * 
	 * @param sucaiinfo
	 * @param baseModel
	 * @return void
	 */
	public static void initBaseModel(String sucaiinfo, MaterialModel baseModel) {
		// Example: "name=a.jpg w=800 h=600 p=10.5" sets name a.jpg, width 800, height 600 and play
		// time 10.5.
		String[] sucais = sucaiinfo.split(" ");
		for (int n = 0; n < sucais.length; n++) {
			if (sucais[n] != null) {
				// Tokens that are not exactly one key and one value, such as empty tokens from
				// double spaces or "a=b=c", are skipped, as are unknown keys; a repeated key keeps
				// its last value.
				String[] sucai = sucais[n].split("=");
				if (sucai.length == 2 && sucai[0].equals("name")) {
					baseModel.setName(sucai[1]);
				}
				if (sucai.length == 2 && sucai[0].equals("f")) {
					baseModel.setF(sucai[1]);
				}
				if (sucai.length == 2 && sucai[0].equals("w")) {
					// Integer.valueOf throws NumberFormatException on a non-numeric value; the
					// exception leaves this method with the fields before it already set.
					baseModel.setW(Integer.valueOf(sucai[1]));
				}
				if (sucai.length == 2 && sucai[0].equals("h")) {
					baseModel.setH(Integer.valueOf(sucai[1]));
				}
				if (sucai.length == 2 && sucai[0].equals("y")) {
					baseModel.setY(Integer.valueOf(sucai[1]));
				}
				if (sucai.length == 2 && sucai[0].equals("x")) {
					baseModel.setX(Integer.valueOf(sucai[1]));
				}
				if (sucai.length == 2 && sucai[0].equals("p")) {
					// Parsed as a double, so fractional play times such as 2.5 are accepted.
					baseModel.setPlayTime(Double.valueOf(sucai[1]));
				}

				if (sucai.length == 2 && sucai[0].equals("s")) {
					baseModel.setSpeed(Integer.valueOf(sucai[1]));
				}
				if (sucai.length == 2 && sucai[0].equals("l")) {
					baseModel.setLoop(Integer.valueOf(sucai[1]));
				}
				if (sucai.length == 2 && sucai[0].equals("fn")) {
					baseModel.setFont(sucai[1]);
				}
				if (sucai.length == 2 && sucai[0].equals("a")) {
					baseModel.setAlpha(Integer.valueOf(sucai[1]));
				}
				if (sucai.length == 2 && sucai[0].equals("d")) {
					baseModel.setDirection(Integer.valueOf(sucai[1]));
				}
				if (sucai.length == 2 && sucai[0].equals("fc")) {
					baseModel.setColor(sucai[1]);
				}
				if (sucai.length == 2 && sucai[0].equals("bc")) {
					baseModel.setBackGround(sucai[1]);
				}
				if (sucai.length == 2 && sucai[0].equals("leftspace")) {
					baseModel.setLeftSpace(Integer.valueOf(sucai[1]));
				}
				if (sucai.length == 2 && sucai[0].equals("rowspace")) {
					baseModel.setRowSpace(Integer.valueOf(sucai[1]));
				}
			}
		}
	}

	/**
	 * 初始化时间分组的对象到全局变量，方便播放前调用
	 * 
	 * @param contentInfo
	 * @param list_file_name
	 */
	public static BasePlayer saveMaterial(String contentInfo,
			String list_file_name) {
		Log.i("Util", "start com.fenrirex.util.Util.saveMaterial");
		MaterialModel baseModel = new MaterialModel();

		// The model is filled first so its f value is ready for the model id built below.
		initBaseModel(contentInfo, baseModel);

		BasePlayer playerbase = null;
		// The list name's prefix picks the player type: img, movie, flash or msg.
		if (list_file_name.startsWith("img")) {
			playerbase = new ImgPlayer();
		} else if (list_file_name.startsWith("movie")) {
			playerbase = new VideoPlayer();
		} else if (list_file_name.startsWith("flash")) {
			playerbase = new FlashPlayer();
		} else if (list_file_name.startsWith("msg")) {
			playerbase = new TextPlayer();
		}
		playerbase.setId(list_file_name);
		baseModel.setPlayerId(playerbase.getId());
		// The model id joins list name and file, e.g. list "img1" and f "a.jpg" give "img1a.jpg".
		baseModel.setId(playerbase.getId() + baseModel.getF());

		BasePlayer mplayerbase = null;

		// The first material for a list name registers the new player; later ones are appended to
		// the player already stored, and the newly built player is dropped, so one player gathers
		// every material of its list in call order.
		if (ApplicationContent.mapBasePlayer.get(list_file_name) == null) {
			playerbase.fileModel.add(baseModel);
			ApplicationContent.mapBasePlayer.put(list_file_name, playerbase);
			mplayerbase = playerbase;
		} else {
			mplayerbase = ApplicationContent.mapBasePlayer.get(list_file_name);
			mplayerbase.fileModel.add(baseModel);
			ApplicationContent.mapBasePlayer.put(list_file_name, mplayerbase);
		}
		return mplayerbase;
	}

	/**
	 * 读取节目单并将读取的内容结果按行存入集合中
	 */
	public static List<String> contentList(File file) {
		Log.i("Util", "start com.fenrirex.util.Util.contentList");
		InputStream input = null;
		BufferedReader br = null;
		List<String> contentList = new ArrayList<String>();
		try {
			input = new FileInputStream(file);
			// Decodes with MbsConfig.playlistCoding; an unsupported charset name throws and is
			// logged like an I/O error.
			br = new BufferedReader(new InputStreamReader(input,
					MbsConfig.playlistCoding));
			String inforLine = br.readLine();
			// readLine strips line endings and keeps blank lines as empty strings, so the list has
			// one entry per line.
			while (inforLine != null) {
				contentList.add(inforLine);
				inforLine = br.readLine();
			}
		} catch (Exception e) {
			Log.e("Util", "start com.fenrirex.util.Util.contentList" + e.getMessage());
		} finally {
			try {
				if (br != null) {
					// Closing the reader also closes the stream under it; the second close has no
					// further effect.
					br.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return contentList;
	}

	/**
	 * 用Flash模板生成html文件
	 * 
	 * @param filename
	 *            文件名称
	 * @param filepath
	 *            文件存放路径
	 * @param baseModel
	 *            素材对象，用于数据替换
	 * @return 返回新文件全路径
	 */
	public static String newHtmlFile(String filename, String filepath,
			MaterialModel baseModel) {
		Log.i("Util", "start com.fenrirex.util.Util.newHtmlFile");
		String htmlfile = "";
		// filepath is joined to filename without a separator, so it must end with one, e.g.
		// "/sdcard/h/" + "a.html".
		File file = new File(filepath + filename);
		OutputStream out = null;
		try {
			// createNewFile returns false for an existing file, and FileOutputStream then
			// truncates it, so an old page is overwritten.
			file.createNewFile();
			out = new FileOutputStream(file);
			String moban = ApplicationContent.flash_moban;
			// Each replace swaps every occurrence of its placeholder; width and height go in as
			// bare numbers, e.g. w 800 gives "width:800".
			byte[] bytes = moban.replace("${flashName}", baseModel.getF())
					.replace("${width}", baseModel.getW() + "")
					.replace("${height}", baseModel.getH() + "")
					.getBytes("utf-8");

			out.write(bytes, 0, bytes.length);
			// Set only after the write succeeds, so an empty return value means the file was not
			// written.
			htmlfile = filepath + filename;
		} catch (Exception e) {
			Log.e("Util", "start com.fenrirex.util.Util.newHtmlFile" + e.getMessage());
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				Log.e("Util", "start com.fenrirex.util.Util.newHtmlFile" + e.getMessage());
			}
		}
		return htmlfile;
	}
}
