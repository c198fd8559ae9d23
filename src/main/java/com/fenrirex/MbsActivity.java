/*
 * Runs a full-screen playback screen. onCreate prepares the config directories, reads the player
 * ID and window size, caches WebViews from the root layout, loads the XML configuration and this
 * activity's params, registers a broadcast receiver, loads the playbill, starts or reuses the
 * calendar thread and binds each configured service. Later, switching and switchingInsert reload
 * the regular or insert playbill, re-point the calendar thread when flag[0] is "1", and broadcast
 * the text of every "switching" param. allOver stops web and video views when a program ends,
 * starts the current playbill and posts message 100 so the handler rebuilds the MbsConfig view
 * lists. Most state is shared through static fields of MbsConfig and ApplicationContent.
 */
package com.fenrirex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.Param;
import com.syrelix.base.entity.Service;
import com.syrelix.base.util.AndroidUtil;
import com.syrelix.base.util.Log;
import com.syrelix.base.util.Util;
import com.syrelix.base.view.ClockView;
import com.syrelix.base.view.ImageView;
import com.syrelix.base.view.TextView;
import com.syrelix.base.view.VideoView;
import com.syrelix.base.view.WebView;
import com.fenrirex.handler.MHandler;
import com.fenrirex.playerCache.ApplicationContent;
import com.fenrirex.playerUtil.UiUtils;
import com.fenrirex.reciever.MbsActivityBroadReciever;
import com.fenrirex.thread.CalendarStartThread;
import com.fenrirex.thread.FileUploadThread;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MbsActivity extends Activity{

	public static TextView textView;

	/**
	 * allOver's helper thread posts message 100 here, so the view-list changes run on this
	 * handler's thread rather than on that helper thread.
	 */
	Handler handler = new MHandler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Only what 100 is handled here; any other value goes through super.handleMessage
			// alone.
			switch(msg.what)
			{
				case 100:
					// The order matters: the new lists are made visible after clearAllView(0),
					// then clearAllView(1) runs before the lists are refilled from oldViews.
					UiUtils.clearAllView(0);
					Log.i("MbsActivity", "start com.fenrirex.MbsActivity.MHandler msg="+msg.what);
					for (int i = 0; i < MbsConfig.newImageViewList.size(); i++) {
						MbsConfig.newImageViewList.get(i).setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < MbsConfig.newTextViewList.size(); i++) {
						MbsConfig.newTextViewList.get(i).setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < MbsConfig.newVideoViewList.size(); i++) {
						MbsConfig.newVideoViewList.get(i).setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < MbsConfig.newClockViewList.size(); i++) {
						MbsConfig.newClockViewList.get(i).setVisibility(View.VISIBLE);
					}
					UiUtils.clearAllView(1);
					if(ApplicationContent.playbillAll.now_Playbill != null){
						List<View> allView=ApplicationContent.oldViews;
						// Each instanceof test is a separate if, so a view that is an instance of
						// more than one of these types is added to every matching list.
						for (View view : allView) {
							if(view instanceof WebView){
								MbsConfig.newWebViewList.add((WebView) view);
							}
							if(view instanceof ImageView){
								MbsConfig.newImageViewList.add((ImageView) view);
							}
							if(view instanceof TextView){
								MbsConfig.newTextViewList.add((TextView) view);
							}
							if(view instanceof VideoView){
								MbsConfig.newVideoViewList.add((VideoView) view);
							}
							if(view instanceof ClockView){
								MbsConfig.newClockViewList.add((ClockView) view);
							}
						}
							if(ApplicationContent.oldPlayers != null ){
								ApplicationContent.playbillAll.now_Playbill.getPlayers().addAll(ApplicationContent.oldPlayers);// 将老的Player重新加入新节目中
							}
					}
					break;
				}
		}
	};
	
	/**
	 * Both callbacks are empty and the returned binder is ignored; startAllService uses this
	 * connection for every bind.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
	};
	
	/**
	 * Assigned in onCreate only when CreateDir succeeds.
	 */
	public static WindowManager wmManager;
	/**
	 * Filled by setParamList(Class) in onCreate; switching and switchingInsert iterate it, so they
	 * need it to have been set first.
	 */
	public Map<String,Param> paramList;
	
	/**
	 * @return the paramList
	 */
	public Map<String, Param> getParamList() {
		return paramList;
	}

	/**
	 * @param paramList the paramList to set
	 */
	public void setParamList(Map<String, Param> paramList) {
		this.paramList = paramList;
	}

	/**
	 * 设置事件列表
	 * @param cl
	 */
	public void setParamList(Class cl){
		// The cut offsets come from this activity's own class name, not from cl. For
		// com.fenrirex.MbsActivity they start after the last dot, which gives "MbsActivity".
		// That key must exist in MbsConfig.beans, or getParams() is called on null.
		String classname=cl.getName().substring(this.getClass().getName().lastIndexOf(".")+1,this.getClass().getName().length());
		paramList =MbsConfig.beans.get(classname).getParams();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取得context
		MbsConfig.context = getApplicationContext();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// Android requires requestWindowFeature before setContentView, which is why it comes
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		MbsConfig.IP_Client = Util.getLocalIpAddress();		
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		setContentView(R.layout.main);
		
		// Everything below needs CreateDir to return true; otherwise only a toast with rootPath is
		// shown, and paramList, the receiver and the playbill stay unset.
		if(MbsConfig.CreateDir()){
			//取得Playeraddress
			MbsConfig.playerAddress=null;
			MbsConfig.playerAddress = Util.getPlayerID(MbsConfig.rootPath + "deviceid", MbsConfig.playerAddress);
			//取得rootlayout
			MbsConfig.absoluteLayout = (AbsoluteLayout) findViewById(R.id.linearLayout01);
			//取得窗口信息
			wmManager = getWindow().getWindowManager();
			ApplicationContent.window_width = wmManager.getDefaultDisplay().getWidth();
			ApplicationContent.window_height= wmManager.getDefaultDisplay().getHeight();
			//将一个缓冲区的view对象放入一个缓冲区
			addViewCache();
			// Runs before setParamList and registerBroadcastReceiver, which both look up entries
			// in MbsConfig.beans.
			Util.ReadMBSXML(null);
			setParamList(this.getClass());
			//注册广播
			registerBroadcastReceiver();

			//加载read
			ApplicationContent.playbillAll.slist();
			ApplicationContent.playbillAll.loadPlayBill();
			// A thread whose state is TERMINATED cannot be started again in Java, so only a live
			// or unstarted thread is reused; otherwise a new one is created and started.
			if (ApplicationContent.calendarStartThread != null
					&& !ApplicationContent.calendarStartThread.getState().toString()
					.equals("TERMINATED")) {
				ApplicationContent.calendarStartThread.setPlaybillAll(ApplicationContent.playbillAll);
			}else{
				ApplicationContent.calendarStartThread = new CalendarStartThread(ApplicationContent.playbillAll);
				ApplicationContent.calendarStartThread.start();
			}
			startAllService();
		}else{
			Toast.makeText(this, "Error Path:"+MbsConfig.rootPath, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 获取设备号，目前使用手机串号
	 * @return
	 */
	 public String GetDeviceID() {
		    // Concatenation turns a null ID into "null", which is returned as "NULL"; an exception
		    // leaves "" and returns "".
		    String ret = "";

		    //用户IMEI码
		    TelephonyManager phone = (TelephonyManager)
		this.getBaseContext().getSystemService(this.TELEPHONY_SERVICE);

		    try {
		        ret += phone.getDeviceId();
		    } catch (Exception e) {
		        e.printStackTrace();
		    }

		    return ret.toUpperCase();
		}
	/**
	 * 获取CPU序列号，取不到时使用设备号
	 * @return
	 */
	  public String getChipIDHex() {
	        // Reads /proc/cpuinfo in 1024-byte chunks, then takes the 32 characters after the ": "
	        // that follows "Serial".
	        String cpuInformation = null;
	        String tmStr = "";
	        StringBuilder cpuinfo = new StringBuilder();
	        try {
	            FileInputStream fis = new FileInputStream("/proc/cpuinfo");
	            byte[] buf = new byte[1024];
	            int len;
	            while ((len = fis.read(buf)) > 0) {
	                cpuinfo.append(new String(buf, 0, len));
	            }
	            cpuInformation = cpuinfo.toString();
	            if (fis != null) fis.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        int i = 0;
	        try{
	        // If "Serial" is absent, indexOf gives -1 and substring(-1) throws; a failed read
	        // leaves cpuInformation null; fewer than 32 characters after ": " also throws. Each
	        // case is caught and leaves tmStr unchanged, so the device ID is used instead.
	        i = cpuInformation.indexOf("Serial");
	        cpuInformation = cpuInformation.substring(i);
	        i = cpuInformation.indexOf(": ");
	        tmStr = cpuInformation.substring(i + 2, i + 34);
	        }catch(Exception e){
	        }
	        if(tmStr == "")tmStr = GetDeviceID();
	        return tmStr;
	    }

	/**
	 * flag needs at least one element; "1" in flag[0] reloads the list with slist and resets the
	 * calendar thread's indices to 0.
	 */
	public void switching(String[] flag) {
		// The current playbill's players are copied into allOldPlayers before loadPlayBill runs.
		ApplicationContent.allOldPlayers.clear();
		if(ApplicationContent.playbillAll.now_Playbill != null){
			ApplicationContent.allOldPlayers.addAll(ApplicationContent.playbillAll.now_Playbill.getPlayers());
		}
		if("1".equals(flag[0])){
			ApplicationContent.playbillAll.slist();
			Log.i("MbsActivity","start clear videoview");
		}
		ApplicationContent.playbillAll.loadPlayBill();
		UiUtils.moveView();
		if("1".equals(flag[0])){
			if (ApplicationContent.calendarStartThread != null
					&& !ApplicationContent.calendarStartThread.getState().toString()
					.equals("TERMINATED")) {
				ApplicationContent.calendarStartThread.setPlaybillAll(ApplicationContent.playbillAll);
				ApplicationContent.calendarStartThread.setAll_index(0);
				ApplicationContent.calendarStartThread.setIndex(0);

			} else {
				ApplicationContent.calendarStartThread = new CalendarStartThread(ApplicationContent.playbillAll);
				Toast.makeText(MbsConfig.context, "new_calendarStartThread", Toast.LENGTH_LONG);
				ApplicationContent.calendarStartThread.start();
			}
		}
		// Clearing isFlag lets allOver run its switch again; allOver sets it to true on each pass.
		MbsConfig.isFlag=false;
		// Every param of type "switching" has its text sent as a broadcast once the switch is
		// done.
		Iterator<Map.Entry<String,Param>> iter= paramList.entrySet().iterator();
    	while (iter.hasNext()) {
    		Map.Entry<String, Param> entry = iter.next();
    		Param param = entry.getValue();
    		if("switching".equals(param.getType())){
    			String code = param.getText();
				AndroidUtil.sendBroadcast(code);
    		}
    	}
	}
	
	/**
	 * Same steps as switching, but on playbillAllInsert; when a new calendar thread is created,
	 * its all-index is also set to 0 before start.
	 */
	public void switchingInsert(String[] flag) {
		ApplicationContent.allOldPlayers.clear();
		if(ApplicationContent.playbillAll.now_Playbill != null){
			ApplicationContent.allOldPlayers.addAll(ApplicationContent.playbillAll.now_Playbill.getPlayers());
		}
		if("1".equals(flag[0])){
			ApplicationContent.playbillAllInsert.slist();
		}
		ApplicationContent.playbillAllInsert.loadPlayBill();
		UiUtils.moveView();
		if("1".equals(flag[0])){
			if (ApplicationContent.calendarStartThread != null
					&& !ApplicationContent.calendarStartThread.getState().toString()
					.equals("TERMINATED")) {
				ApplicationContent.calendarStartThread.setPlaybillAll(ApplicationContent.playbillAllInsert);
				ApplicationContent.calendarStartThread.setAll_index(0);
				ApplicationContent.calendarStartThread.setIndex(0);

			} else {
				ApplicationContent.calendarStartThread = new CalendarStartThread(ApplicationContent.playbillAllInsert);
				Toast.makeText(MbsConfig.context, "new_calendarStartThread", Toast.LENGTH_LONG);
				ApplicationContent.calendarStartThread.setAll_index(0);
				ApplicationContent.calendarStartThread.start();
				
			}
		}
		MbsConfig.isFlag=false;
		Iterator<Map.Entry<String,Param>> iter= paramList.entrySet().iterator();
    	while (iter.hasNext()) {
    		Map.Entry<String, Param> entry = iter.next();
    		Param param = entry.getValue();
    		if("switching".equals(param.getType())){
    			String code = param.getText();
				AndroidUtil.sendBroadcast(code);
    		}
    	}
	}
	
	/**
	 * 将一个缓冲区的view对象放入一个缓冲区
	 */
	public void addViewCache() {
		Log.i("MbsActivity", "start com.fenrirex.MbsActivity.addViewCache");
		int x;
		x=0;
		// getChildAt returns null past the last child, which ends the loop; only
		// android.webkit.WebView children are cached.
		while(MbsConfig.absoluteLayout.getChildAt(x)!=null){
			if( MbsConfig.absoluteLayout.getChildAt(x) instanceof android.webkit.WebView){
				MbsConfig.allViewList.add((WebView) MbsConfig.absoluteLayout.getChildAt(x));
			}
			x++;
		}
	}
	
	/**
	 * 启动所有service{@link Service}
	 */
	private void startAllService() {
		// Each service's class name is loaded by reflection and bound with BIND_AUTO_CREATE
		// through conn.
		Log.i("MbsActivity","start com.fenrirex.MbsActivity.startAllService");
		Map<String,Service> services=MbsConfig.services;
		Iterator<Map.Entry<String,Service>> iterator=services.entrySet().iterator();
		// The try wraps the whole loop, so the first class that fails to load stops it, and later
		// services are not bound.
		try{
			while(iterator.hasNext()){
				Map.Entry<String,Service> entry=iterator.next();
				Service service=entry.getValue();
				Class cl=Class.forName(service.getClass_());
				Intent intent = new Intent(this,cl);
				boolean x=bindService(intent,conn,BIND_AUTO_CREATE);
				System.out.println(x);
			}
		}catch(Exception e){
			Log.e("MbsActivity", "start com.fenrirex.MbsActivity.startAllService"+e.getMessage());
		}
	}
	
	/**
	 * 方法用来做为Player中的结束方法
	 */
	public void allOver() {
		Log.i("MbsActivity", "start com.fenrirex.MbsActivity.allOver");
		// Runs only when UiUtils.allOver() is true and isFlag is false; setting isFlag makes
		// further calls do nothing until a switch clears it.
		if (UiUtils.allOver() && !MbsConfig.isFlag) {// 切换单次节目
			MbsConfig.isFlag=true;
			for (int i = 0; i < MbsConfig.webViewList.size(); i++) {
				WebView webView = MbsConfig.webViewList.get(i);
    			webView.setVisibility(android.webkit.WebView.GONE);
    		
    			//暂停网页中正在播放的视频
    			webView.pauseTimers();  
    			webView.stopLoading(); 
    			// The page is replaced with minimal markup and the view is shrunk to 0x0 through
    			// its layout params; it stays in the layout.
    			webView.loadData("<a></a>", "text/html", "utf-8");
    			//清理资源
    			webView.clearCache(true);
    			//进行移到操作
    			AbsoluteLayout.LayoutParams lp=(AbsoluteLayout.LayoutParams) webView.getLayoutParams();
    			lp.width=0;
    			lp.height=0;
    			webView.setLayoutParams(lp);
			}
			for (int i = 0; i < MbsConfig.videoViewList.size(); i++) {
				VideoView vv = MbsConfig.videoViewList.get(i);
				vv.stopPlayback();
			}
			if (ApplicationContent.playbillAll.now_Playbill != null) {
				ApplicationContent.playbillAll.now_Playbill.start();	
			}
				// Waits 1 ms at most once, and only when oldViews is empty, then hands message 100
				// to the handler.
				new Thread(){
					public void run(){
						Message msg=new Message();
						if (ApplicationContent.oldViews.size() == 0){
							try {
								sleep(1);
							} catch (InterruptedException e) {
								Log.e("MbsActivity", "start com.fenrirex.MbsActivity.allOver"+e.getMessage());
							}
						}
						msg.what=100;
						handler.sendMessage(msg);
					}
				}.start();
		}
	}
		
	/**
	 * Built with this activity at construction; registerBroadcastReceiver registers it.
	 */
	public MbsActivityBroadReciever receiver=new MbsActivityBroadReciever(this);

	/**
	 * 注册广播
	 */
	private void registerBroadcastReceiver() {
		Log.i("MbsActivity","start com.fenrirex.MbsActivity.registerBroadcastReceiver");
		IntentFilter filter = new IntentFilter();
		// The action to listen for is the class_ value of the "MbsActivity" bean, so that bean
		// must exist.
		filter.addAction(MbsConfig.beans.get("MbsActivity").getClass_());
		registerReceiver(receiver, filter);
	}

	/**
	   * 获取当前屏幕的截图
	   *
	   * @return
	   */
	  private static Bitmap takeScreenShot(Activity activity) {
	   // Crops the decor view's drawing cache below the status bar, then draws each text view's
	   // bitmap and each web view's cache onto it at their layout x and y.
	   Bitmap bitmap = null;
	   View view = activity.getWindow().getDecorView();
	   view.setDrawingCacheEnabled(true);// 允许当前窗口保存缓存信息
	   view.buildDrawingCache();
	   Bitmap b1 = view.getDrawingCache();
	   // 获取状态栏高度
	   Rect frame = new Rect();
	   activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
	   int statusBarHeight = frame.top;
	  System.out.println(statusBarHeight);
	   int width = activity.getWindowManager().getDefaultDisplay().getWidth();
	   int height = activity.getWindowManager().getDefaultDisplay().getHeight();
	   //这样获得的bitmap没有webView控件的缓存信息
	   bitmap = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
	          - statusBarHeight);
	   view.destroyDrawingCache();		   
	   Canvas canvasTemp = new Canvas(bitmap);	   
	   //添加所有文字到同一个对面里
	   	for (int i = 0; i < MbsConfig.newTextViewList.size(); i++) {
			TextView tv = MbsConfig.newTextViewList.get(i);
			// The text views' layout params are cast to WindowManager.LayoutParams, while the web
			// views' are cast to AbsoluteLayout.LayoutParams.
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) tv.getLayoutParams();
			Bitmap bitmap1 = tv.getmBitmap();
			canvasTemp.drawBitmap(bitmap1, lp.x, lp.y, new Paint());
		}
	  //添加网页内容
		for (int i = 0; i < MbsConfig.newWebViewList.size(); i++) {
			WebView webView = MbsConfig.newWebViewList.get(i);
			webView.setDrawingCacheEnabled(true);
			webView.buildDrawingCache();
			AbsoluteLayout.LayoutParams lp=(AbsoluteLayout.LayoutParams) webView.getLayoutParams();
			Bitmap bitmap1 = webView.getDrawingCache();
			if(bitmap1!=null){
				canvasTemp.drawBitmap(bitmap1, lp.x, lp.y, new Paint());
			}
		}
	return bitmap;
	  }

	  /**
	   * 保存文件
	   * @param b
	   * @param strFileName
	   */
	  private static void savePic(Bitmap b, String strFileName) {
			
 
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(strFileName);
				if (null != fos) {
					
					// PNG is lossless, so Android ignores the quality value of 90 for this format.
					b.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	  }
	  
	  
/**
 * 界面截屏
 */
public void shoot(){
	  // The file name is basePath plus playerAddress plus ".png"; savePic finishes writing before
	  // the upload thread starts.
	  savePic(takeScreenShot(this),MbsConfig.basePath +MbsConfig.playerAddress+".png");
	  new FileUploadThread().start();
	 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ending the process also ends the calendar thread and resets all static state in
		// MbsConfig and ApplicationContent.
		System.exit(0);
	}
	
}
