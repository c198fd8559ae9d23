/*
 * Holds one schedule entry (its timing, type and the names of its content-list files) and turns
 * those lists into players. lst reads each list file under the playlist directory and passes every
 * line to saveMaterial. saveMaterial parses key=value tokens into a MaterialModel and groups the
 * models by list file name in ApplicationContent.mapBasePlayer. lst then compares each new player
 * with ApplicationContent.allOldPlayers by model count, first-model geometry and per-model name or
 * url. Matches go to oldPlayers and oldViews and leave the map; the rest become the current
 * playbill's players. start, stop, pause and prepare forward to each player in list order.
 */
package com.fenrirex.player;

import com.syrelix.base.entity.MaterialModel;
import com.syrelix.base.util.Log;
import com.fenrirex.playerCache.ApplicationContent;
import com.fenrirex.playerUtil.PlayerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 节目单
 * 
 */
public class Playbill {

	/**
	 * Set from a deftDate token in PlaybillAll.slist and used there as this playbill's key in the
	 * default-playbill map.
	 */
	private String dateString;

	private String name;

	private Date startDateTime;
	/** 节目单结束时间 */
	private Date endDateTime;

	/**
	 * For type "1" playbills this makes getPlayerTime return the fixed 10 instead of the time left
	 * until endDateTime.
	 */
	private boolean isDefault = false;

	private boolean active = false;

	/** list_file_name 一个节目单里的素材list */
	private List<String> slist;

	/**
	 * Second underscore-separated part of the name= token, e.g. "name=1_7_A" gives "7".
	 */
	private String pname;

	/**
	 * Consecutive counter assigned by PlaybillAll.slist in file order; a null index keeps the
	 * playbill out of listPlaybills.
	 */
	private Long index;

	/**
	 * Filled by lst only with players that found no reusable old counterpart; null or empty makes
	 * start, stop, pause and prepare do nothing.
	 */
	private List<BasePlayer> players;

	private String type; // 0 普通，1 插播

	/**
	 * Taken from the RepeatTime token; returned as-is by getPlayerTime unless type is "1".
	 */
	private double playerTime;

	public List<String> getSlist() {
		return slist;
	}

	public void setSlist(List<String> slist) {
		this.slist = slist;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public Long getIndex() {
		return index;
	}

	public void setIndex(Long index) {
		this.index = index;
	}

	public List<BasePlayer> getPlayers() {
		return players;
	}

	public void setPlayers(List<BasePlayer> players) {
		this.players = players;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getPlayerTime() {
		// For a non-default type "1" playbill the result is the seconds left until endDateTime,
		// computed in long milliseconds and truncated before widening: 90500 ms left gives 90. It
		// goes negative once endDateTime has passed, and it needs endDateTime set.
		if ("1".equals(type)) {
			if (isDefault) {
				return 10; // 默认单的单位是秒，暂时设为10
			} else {
				return (endDateTime.getTime() - new Date().getTime()) / 1000;
			}
		} else {
			return this.playerTime;
		}
	}

	public void setPlayerTime(double playerTime) {
		this.playerTime = playerTime;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getDateString() {
		return dateString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	public Date getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void start() {
		Log.i("MbsActivity","start com.fenrirex.player.Program.start");
		if (players != null && players.size() > 0) {
			for (int i = 0; i < players.size(); i++) {
				players.get(i).start();
			}
		}
	}

	public void stop() {
		Log.i("MbsActivity","start com.fenrirex.player.Program.stop");
		if (players != null && players.size() > 0) {
			for (int i = 0; i < players.size(); i++) {
				players.get(i).stop();
			}
		}
	}

	public void pause() {
		Log.i("MbsActivity","start com.fenrirex.player.Program.pause");
		if (players != null && players.size() > 0) {
			for (int i = 0; i < players.size(); i++) {
				players.get(i).pause();
			}
		}
	}

	public void prepare() {
		Log.i("MbsActivity","start com.fenrirex.player.Program.prepare");
		if (players != null && players.size() > 0) {
			for (int i = 0; i < players.size(); i++) {
				players.get(i).prepare();
			}
		}
	}

	/**
	 * 存列表
	 * 
	 * @param slist
	 *            子名单
	 * @param playlist
	 *            个人目录
	 */
	public  void lst(List<String> slist, String playlist) {
		Log.i("MbsActivity","start com.fenrirex.player.lst");
		List<BasePlayer> listBasePlayers=new ArrayList<BasePlayer>();
		 //清空替换的节目list 和播放器list和view，每次lst前，清空
		 ApplicationContent.oldPlayers.clear();
         ApplicationContent.oldViews.clear();
		//此时的所有节目
		List<BasePlayer> oldlistBasePlayers = ApplicationContent.allOldPlayers;
		for (int i = 0; i < slist.size(); i++) {//存本节目单节目
			// playlist is joined to the file name with no separator added, so it must already end
			// with one.
			String path = playlist + slist.get(i);
			List<String> contentList = PlayerUtil.contentList(new File(path));
			
			/*获取要播放节目的上一个播放节目，查找上一个播放节目，避免频繁销毁再创建*/
			//播放器节目
			BasePlayer bplayer = null;
			// Every line of the list file becomes one MaterialModel. Because saveMaterial keys
			// players by slist.get(i), all lines add to the same player, and bplayer ends as that
			// shared player.
			for (int j = 0; j < contentList.size(); j++) {
				//不同player不会进入相同的if，所以，contentlist中的if只会进入一次，循环结束后bplayer是本播放器节目
				// lst.txt=[name=fil1.swf f=/supervision_media/program/default/mov/fil1.swf y=555 w=316 h=100 x=0 p=10 l=0 a=1 d=1 s=11]
				bplayer = saveMaterial(contentList.get(j),slist.get(i));
	
			}
			// true means an old player with the same layout and content was found and will be
			// reused instead of bplayer.
			boolean flag=true;
			if(oldlistBasePlayers!=null && oldlistBasePlayers.size()>0){
				Log.i("MbsActivity","start com.fenrirex.player oldlistBasePlayers size="+oldlistBasePlayers.size());
				BasePlayer matchedPlayer = null;
				// The first old player that passes every check is taken. flag is reset per
				// candidate, so after the loop it reflects only the last one compared.
				for (BasePlayer oldBasePlayer : oldlistBasePlayers) {
					flag=true;
					
					// Different model counts can never match.
					if(bplayer.fileModel.size()!=oldBasePlayer.getFileModel().size()){
						flag=false;
					}else{
						Log.i("MbsActivity","start com.fenrirex.player size");
						MaterialModel MaterialModel1=oldBasePlayer.getFileModel().get(0);
						MaterialModel MaterialModel2=bplayer.fileModel.get(0);
						// Only the first models' x, y, w and h are compared, i.e. the on-screen
						// region of the player.
						if(MaterialModel1.getX()!=MaterialModel2.getX()||MaterialModel1.getY()!=MaterialModel2.getY()||MaterialModel1.getW()!=MaterialModel2.getW()||MaterialModel1.getH()!=MaterialModel2.getH()){
							flag=false;
						}else{
							Log.i("MbsActivity","start com.fenrirex.player x y w h");
							boolean fileFlag=true;
							// Models are compared pairwise by name. When both names are null the
							// urls decide, and the loop stops at that index, so later models are
							// not looked at.
							for (int j = 0; j <bplayer.fileModel.size(); j++) {
								if(bplayer.fileModel.get(j).getName()==null && oldBasePlayer.fileModel.get(j).getName()!=null){
									Log.i("MbsActivity","start com.fenrirex.player 1");
									fileFlag=false;
								    break;
								}else if(bplayer.fileModel.get(j).getName()!=null && oldBasePlayer.fileModel.get(j).getName()==null){
									Log.i("MbsActivity","start com.fenrirex.player 2");
									fileFlag=false;
								    break;
								}else if(bplayer.fileModel.get(j).getName()==null && oldBasePlayer.fileModel.get(j).getName()==null){
									Log.i("MbsActivity","start com.fenrirex.player 3");
									if(bplayer.fileModel.get(j).getUrl()!=null&&oldBasePlayer.fileModel.get(j).getUrl()==null){
										fileFlag=false;
									}else if(bplayer.fileModel.get(j).getUrl()==null&&oldBasePlayer.fileModel.get(j).getUrl()!=null){
										fileFlag=false;
									}else if(bplayer.fileModel.get(j).getUrl()!=null&&oldBasePlayer.fileModel.get(j).getUrl()!=null){
										if(bplayer.fileModel.get(j).getUrl().equals(oldBasePlayer.fileModel.get(j).getUrl())){
											fileFlag=true;
										}else{
											fileFlag=false;
										}
									}else if(bplayer.fileModel.get(j).getUrl()==null&&oldBasePlayer.fileModel.get(j).getUrl()==null){
										fileFlag=true;
									}
									break;
								
								}else{
									if(!bplayer.fileModel.get(j).getName().equals(oldBasePlayer.fileModel.get(j).getName())){
										Log.i("MbsActivity","start com.fenrirex.player 4");
										fileFlag=false;
										break;
									}
								}
								
							}
							Log.i("MbsActivity","start com.fenrirex.player fileFlag="+fileFlag+"flag ="+flag);
							if(fileFlag){
								flag=true;
							}else{
								flag=false;
							}
						}
				
					}
					Log.i("MbsActivity","start com.fenrirex.player flag="+flag);
					if(flag){
						matchedPlayer = oldBasePlayer;
						break;
					}
			
				}
				
				
				// flag is true here only when the loop above broke on a match, so matchedPlayer is
				// set. The new bplayer is dropped from mapBasePlayer in favour of the old one.
				if(flag){
					//旧节目list和即将要播放的节目list通过比较一致后，获取上一个旧的join播放节目跳过播放
					//同时存入要替换的播放器和旧界面view
					ApplicationContent.oldPlayers.add(matchedPlayer);
					ApplicationContent.oldViews.add(matchedPlayer.view);
					ApplicationContent.mapBasePlayer.remove(bplayer.getId());

				}else{
					flag=false;
				
				}
			
			}else{
				flag=false;
			}
			
			// Unmatched players get a z-index from their position in slist, e.g. the third list
			// file gives 3.
			if(!flag){
				bplayer.setzIndex(i+1);
				listBasePlayers.add(bplayer);
			}
		}
		// Writes to the global current playbill, which is whichever playbill
		// ApplicationContent.playbillAll holds, not necessarily this one.
		ApplicationContent.playbillAll.now_Playbill.setPlayers(listBasePlayers);
		
	}

	/**
	 * 存素材
	 */
	public static BasePlayer saveMaterial(String content,String list_file_name) { // name="1.bmp"
		// f="d:\image\1.bmp" y="608" w="1024" h="160" p="10" l="0"
		MaterialModel baseModel=new MaterialModel();
		// Tokens are split on single spaces, so a value cannot contain a space.
		String[] array = content.split(" ");
		for (int h = 0; h < array.length; h++) {
			if (array[h] != null) {
				int eqIndex = array[h].indexOf("=");
				String[] sucai = new String[2];
				// eqIndex > 0 skips tokens with no "=" or starting with "=". The value is
				// everything after the first "=", so "u=a=b" gives url "a=b".
				if (eqIndex > 0) {
					sucai[0]=array[h].substring(0,eqIndex);
					sucai[1]=array[h].substring(eqIndex+1,array[h].length());
					if (sucai[0].equals("name")) {
						baseModel.setName(sucai[1]);
					}
					if (sucai[0].equals("f")) {
						baseModel.setF(sucai[1]);
					}
					if (sucai[0].equals("w")) {
						int w = Integer.valueOf(sucai[1]);
						// With default_play 0, w is rescaled onto a 1024-wide base: w=512 with
						// window_width 2048 gives 256, using truncating integer division.
						if (PlaybillAll.default_play==0) {
							w = (w * 1024) / ApplicationContent.window_width;
						}
						baseModel.setW(w);
					}
					if (sucai[0].equals("h")) {
						int h1 = Integer.valueOf(sucai[1]);
						// Same rescaling for height onto a 768 base: h=384 with window_height 1536
						// gives 192.
						if (PlaybillAll.default_play==0) {
							h1 = (h1 * 768) / ApplicationContent.window_height;
						}
						baseModel.setH(h1);
					}
					if (sucai[0].equals("y")) {
						// Numeric keys go through Integer.valueOf or Double.valueOf, so a
						// non-numeric value throws NumberFormatException to the caller.
						baseModel.setY(Integer.valueOf(sucai[1]));
					}
					if (sucai[0].equals("x")) {
						baseModel.setX(Integer.valueOf(sucai[1]));
					}
					if (sucai[0].equals("p")) {
						baseModel.setPlayTime(Double.valueOf(sucai[1]));
					}
					if (sucai[0].equals("a")) {
						baseModel.setAlpha(Integer.valueOf(sucai[1]));
					}
					if (sucai[0].equals("d")) {
						baseModel.setDirection(Integer.valueOf(sucai[1]));
					}
					if (sucai[0].equals("s")) {
						baseModel.setSpeed(Integer.valueOf(sucai[1]));
					}
					if (sucai[0].equals("l")) {
						baseModel.setLoop(Integer.valueOf(sucai[1]));
					}
					if (sucai[0].equals("fn")) {
						baseModel.setFont(sucai[1]);
					}
					if (sucai[0].equals("fc")) {
						baseModel.setColor(sucai[1]);
					}
					if (sucai[0].equals("bc")) {
						baseModel.setBackGround(sucai[1]);
					}
					if (sucai[0].equals("u")) {
						baseModel.setUrl(sucai[1]);
					}
					if (sucai[0].equals("fs")) {
						baseModel.setFontSize(Integer.valueOf(sucai[1]));
					}
					if (sucai[0].equals("leftspace")) {
						baseModel.setLeftSpace(Integer.valueOf(sucai[1]));
					}
					if (sucai[0].equals("rowspace")) {
						baseModel.setRowSpace(Integer.valueOf(sucai[1]));
					}
			
					
				}
				

			}
		}
		//点节目
		BasePlayer basePlayer=null;
		//普通节目
		if (list_file_name.startsWith("img")) {
			// The player kind comes from the list file name prefix, e.g. "movie1_18.lst" gives a
			// VideoPlayer, and "weather" or "web" lists share FlashPlayer.
			basePlayer=new ImgPlayer();
		} else if (list_file_name.startsWith("movie")) {
			 basePlayer=new VideoPlayer();
		} else if (list_file_name.startsWith("flash") || list_file_name.startsWith("weather") || list_file_name.startsWith("web")) {
			 basePlayer=new FlashPlayer();
			
		}else if(list_file_name.startsWith("clock")){
			 basePlayer=new ClockPlayer();
		}else if(list_file_name.startsWith("msg")||list_file_name.startsWith("textRss")){
			basePlayer=new TextPlayer();
		}
		
		basePlayer.setId(list_file_name);
		baseModel.setPlayerId(basePlayer.getId());
		// Model id is the list file name followed by the f path, e.g. "img1_18.lst" plus "/a.bmp".
		baseModel.setId(basePlayer.getId()+baseModel.getF());
		//放入map
		if(ApplicationContent.mapBasePlayer.get(list_file_name)==null){
			basePlayer.fileModel.add(baseModel);
			ApplicationContent.mapBasePlayer.put(list_file_name, basePlayer);
		}else{
			basePlayer=ApplicationContent.mapBasePlayer.get(list_file_name);
			basePlayer.fileModel.add(baseModel);
			ApplicationContent.mapBasePlayer.put(list_file_name, basePlayer);
		}
		
		
		return basePlayer;
	}

}
