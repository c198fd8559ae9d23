/*
 * Parses the slist schedule file into Playbill objects and chooses which one plays next. slist
 * resets all state, reads each line of playlist + "slist" and builds a Playbill from its
 * space-separated key=value tokens. Indexed lines go into listPlaybills, and lines with a deftDate
 * go into defaultPlaybill by date. loadPlayBill clears shared caches, asks nextPlaybill for a
 * playbill, marks it active, makes it current and calls its lst to build players, so slist must
 * run first for there to be anything to pick.
 */
package com.fenrirex.player;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.util.Log;
import com.fenrirex.playerCache.ApplicationContent;
import com.fenrirex.playerUtil.PlayerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 存放所有节目单
 */
public class PlaybillAll implements Cloneable {

	private String playlist;

	/**
	 * Static, so shared by every instance and read by Playbill.saveMaterial; 0 turns on w and h
	 * rescaling.
	 */
	public static int default_play = 1;

	public List<Playbill> listPlaybills = new ArrayList<Playbill>();
	
	/**
	 * -1 means nothing chosen yet; for type "0" lists it is the round-robin position.
	 */
	public int now_playbill_index = -1;

	public Playbill now_Playbill = null;

	/**
	 * Keyed by the deftDate string; nextPlaybill looks it up with today's date formatted by
	 * ApplicationContent.yyyy_MM_dd.
	 */
	public Map<String, Playbill> defaultPlaybill = new TreeMap<String, Playbill>();

	/**
	 * Set from any InsertTime token in slist; the last one read wins.
	 */
	public double insertTime=0;

	public int insert =0;


	public double getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(double insertTime) {
		this.insertTime = insertTime;
	}
	
	public int getInsert() {
		return insert;
	}

	public void setInsert(int insert) {
		this.insert = insert;
	}

	public PlaybillAll(String playlist) {
		 this.playlist=playlist;
	}

	@Override
	public PlaybillAll clone() {
		PlaybillAll o = null;
		try {
			o = (PlaybillAll) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return o;
	}

	public  void loadPlayBill() {
		MbsConfig.allOver = 0;
		ApplicationContent.monitorThread.clear();
		// Cleared so saveMaterial builds fresh players instead of appending to the previous
		// playbill's.
		ApplicationContent.mapBasePlayer.clear();

		// When nextPlaybill returns null, now_Playbill is kept and lst is not run, but
		// PlayerUtil.playerType still is.
		Playbill next = nextPlaybill();
		if (next != null) {
			if (now_Playbill != null) {
				System.out.println(this.listPlaybills.size()+",now:"+now_Playbill.getIndex()+",next:"+next.getIndex());
			}
			activePlaybill(next);

			now_Playbill = next;
			// lst stores its players on ApplicationContent.playbillAll.now_Playbill, which is this
			// instance's current playbill only when this is that global instance.
			this.now_Playbill.lst(now_Playbill.getSlist(), playlist);
		}

		PlayerUtil.playerType();

	}

	/*一个节目单timeslot的slist*/
	
	public  void slist() {
		Log.i("MbsActivity","start com.fenrirex.player.slist");
		try {
			listPlaybills.clear();
			 now_playbill_index = -1;
			 defaultPlaybill.clear();
			 now_Playbill = null;
			 
			File slist = new File(playlist + "slist");
			List<String> contentList = PlayerUtil.contentList(slist);
			// Gives "default name" and "timeslot" lines consecutive indexes in file order.
			// "default deftDate" lines get none, so they stay out of listPlaybills.
			Long playerCt = 0l;
			for (int i = 0; i < contentList.size(); i++) {
				//所包含节目list的列表 p1.lst,v1.lst,m1.lst
				List<String> sl = new ArrayList<String>();
				Playbill playbill = new Playbill();
				String startDate = "";
				String endDate = "";
				String string2 = contentList.get(i);
		
				//默认节目单list查询是否为0/1
				if("default name=-1_-1_默认节目单  image1_list=img1_18.lst  movie_list=movie1_18.lst message1_list=msg1_18.lst".equals(string2.trim())){
					// Only this exact line sets default_play to 0, which makes saveMaterial rescale
					// w and h. Nothing here sets it back to 1.
					default_play=0;
				}
			
				// A "default name" line is marked default and active, though activePlaybill later
				// clears active on it.
				if (string2.indexOf("default name") != -1) {
					playbill.setIndex(playerCt);
					playerCt++;
					playbill.setDefault(true);
					playbill.setActive(true);
				} else if (string2.indexOf("default deftDate") != -1) {
		
				} else if (string2.indexOf("timeslot") != -1) {
					playbill.setIndex(playerCt);
					playerCt++;
				}
		

				// slist按照空格切分
				// l=-1_1010_默认节目单  image1_list=img1_17.lst  movie1_list=movie1_17.lst
				
				String[] array = string2.split(" ");
				for (int h = 0; h < array.length; h++) {
					String result_content=array[h];
					if (result_content != null) {
						// Splitting on every "=" makes tokens with more than one "=" have length
						// above 2, so they are ignored.
						String[] sucai = result_content.split("=");
						if (sucai.length == 2
								&& sucai[0].indexOf("_list") != -1
								&& sucai[1].indexOf(".lst") != -1) {
							// 存列表，p1.lst,v1.lst,m1.lst
							sl.add(sucai[1].trim());
						}
						// name splits into type, pname and name on "_": "name=1_7_A" gives type
						// "1", pname "7", name "A". Any other part count leaves all three unset.
						if (sucai.length == 2 && sucai[0].equals("name")) {
							String[] split = sucai[1].split("_");
							if (split.length == 3) {
								String type = split[0];
								String pname = split[1];
								String plname = split[2];
								playbill.setName(plname);
								playbill.setPname(pname);
								playbill.setType(type);
							}
						}
						if (sucai.length == 2 && sucai[0].equals("sd")) {
							startDate = sucai[1];
						}
						// st must come after sd on the same line, because the date part is taken
						// from startDate when st is read. The same holds for et after ed.
						if (sucai.length == 2 && sucai[0].equals("st")) {
							playbill.setStartDateTime(ApplicationContent.yyyy_MM_dd_HH_mm_ss
									.parse(startDate + " " + sucai[1]));
						}
						if (sucai.length == 2 && sucai[0].equals("ed")) {
							endDate = sucai[1];
						}
						if (sucai.length == 2 && sucai[0].equals("et")) {
							playbill.setEndDateTime(ApplicationContent.yyyy_MM_dd_HH_mm_ss
									.parse(endDate + " " + sucai[1]));
						}
						if (sucai.length == 2 && sucai[0].equals("deftDate")) {
							playbill.setDateString(sucai[1]);
							playbill.setDefault(true);
						}
						if (sucai.length == 2 && sucai[0].equals("RepeatTime")) {
							playbill.setPlayerTime(Double.valueOf(sucai[1]));
						}
						
						
						if (sucai.length == 2 && sucai[0].equals("InsertTime")) {
							insertTime=Double.valueOf(sucai[1]);
						}
		
					}
				}
				playbill.setSlist(sl);
				// A playbill with both a deftDate and an index lands in both the map and the list.
				if (playbill.getDateString() != null) {
					defaultPlaybill.put(playbill.getDateString(), playbill);
				}
				if (playbill.getIndex() != null) {
					listPlaybills.add(playbill);
				}
				
			}
		} catch (Exception e) {
			 // Any exception, e.g. a failed date parse, stops reading the remaining lines and
			 // leaves the playbills built so far in place.
			 Log.e("MbsActivity","start com.fenrirex.player.slist"+e.getMessage());
		}

	}

	public List<Playbill> getListPlaybills() {
		return listPlaybills;
	}

	public void setListPlaybills(List<Playbill> listPlaybills) {
		this.listPlaybills = listPlaybills;
	}

	public int getNow_playbill_index() {
		return now_playbill_index;
	}

	public void setNow_playbill_index(int now_playbill_index) {
		this.now_playbill_index = now_playbill_index;
	}

	public Playbill getNow_Playbill() {
		return now_Playbill;
	}

	public void setNow_Playbill(Playbill now_Playbill) {
		this.now_Playbill = now_Playbill;
	}

	public Map<String, Playbill> getDefaultPlaybill() {
		return defaultPlaybill;
	}

	public void setDefaultPlaybill(Map<String, Playbill> defaultPlaybill) {
		this.defaultPlaybill = defaultPlaybill;
	}

	/**
	 * Every listed playbill is deactivated first; the chosen one is reactivated only if it is not
	 * a default, so defaults end up inactive.
	 */
	public void activePlaybill(Playbill playbill) {
		for (int i = 0; i < listPlaybills.size(); i++) {
			listPlaybills.get(i).setActive(false);
		}
		if (!playbill.isDefault()) {
			playbill.setActive(true);
		}
	}
//找新的节目单
	public Playbill nextPlaybill() {
		Playbill pb = null;
		// The mode is chosen by the first entry's type. A single "-1" entry always gives index 0;
		// "0" cycles round-robin, so with 3 entries -1 goes to 0, 0 to 1, 1 to 2 and 2 back to 0.
		if (listPlaybills.size() == 1
				&& "-1".equals(listPlaybills.get(0).getType())) {//默认节目
			now_playbill_index = 0;
		} else if (listPlaybills.size() > 0
				&& "0".equals(listPlaybills.get(0).getType())) {
			if (now_playbill_index == -1
					|| now_playbill_index == listPlaybills.size() - 1) {
				now_playbill_index = 0;
			} else {
				now_playbill_index++;
			}
		} else if (listPlaybills.size() > 0
				&& "1".equals(listPlaybills.get(0).getType())) {
			// Time mode picks the first entry with now strictly between its start and end times.
			// Failing that, it returns today's default playbill directly and leaves the index at
			// -1.
			now_playbill_index = -1;
			Date now = new Date();
			for (int i = 0; i < listPlaybills.size(); i++) {
				if (now.after(listPlaybills.get(i)
						.getStartDateTime())
						&& now.before(listPlaybills.get(i).getEndDateTime())) {
					now_playbill_index = i;
					break;
				}
			}
			if (now_playbill_index == -1) {
				Playbill defaultPlaybill = this.defaultPlaybill
						.get(ApplicationContent.yyyy_MM_dd
								.format(now));
				if (defaultPlaybill != null) {
					pb = defaultPlaybill;
					return pb;
				}
			}
		}
		// If the first entry's type matches none of the modes, the index is left unchanged, so the
		// previous pick is returned again, or null if there was none.
		if (now_playbill_index != -1) {
			pb = listPlaybills.get(now_playbill_index);
		}
		return pb;
	}
}
