/*
 * Shows images from the material list in an ImageView. Each file is decoded with downsampling and
 * then scaled to exactly the model's width and height. prepare loads the current image, places the
 * view and hides it. start gives the view its id and play time, and next cycles through the list,
 * loading each image. When an image is replaced, LoadImage uses StartTime and StartModel to queue
 * a playback record for the previous image into ApplicationContent.postcontent. isRun compares the
 * index and updateTime against its last check to count checks that saw no change.
 */
package com.fenrirex.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.MaterialModel;
import com.syrelix.base.util.Log;
import com.syrelix.base.view.ImageView;
import com.fenrirex.playerCache.ApplicationContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ImgPlayer extends BasePlayer {
	
	private Bitmap bitmap;
	
	//最后更新时间
	private String updateTime = "";
	
	//上次检测的时间
	private String checkTime = "";
	
	//上次检测的Index
	private int checkIndex =0;
	
	//错误次数
	private int errorCount = 0;
	
	/**
	 * Empty until the first image loads, then holds that image's start time in df's format.
	 */
	private String StartTime="";

	//正在显示的素材
	private MaterialModel StartModel;
	
	/**
	 * Second-resolution format, so computed play times are whole seconds.
	 */
	private DateFormat   df   =   new   SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");

	public Bitmap getBitmap() {
			return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public ImgPlayer() {
		super();
	}
	
	public ImgPlayer(List<MaterialModel> _fileModel) {
		super(_fileModel);
	}
	
	@Override
	public void start() {
		Log.i("MbsActivity","start com.fenrirex.player.ImgPlayer.start");
		MaterialModel baseModel = this.fileModel.get(this.index);
		ImageView imageView = (ImageView)view;
		imageView.setPlayerId(baseModel.getPlayerId());
		imageView.setPlayerTime(baseModel.getPlayTime());
	}

	@Override
	public void stop() {
		Log.i("MbsActivity","start com.fenrirex.player.ImgPlayer.stop");
	}

	@Override
	public void pause() {
		Log.i("MbsActivity","start com.fenrirex.player.ImgPlayer.pause");
	}

	@Override
	public void release() {
		Log.i("MbsActivity","start com.fenrirex.player.ImgPlayer.release");
	}

	@Override
	public void prepare() {
		
		Log.i("MbsActivity","start com.fenrirex.player.ImgPlayer.prepare");
		
		MaterialModel baseModel = this.fileModel.get(this.index);
		ImageView imageView = (ImageView)view;
		
		this.LoadImage(imageView, baseModel);
		
		AbsoluteLayout.LayoutParams params =  (AbsoluteLayout.LayoutParams)imageView.getLayoutParams();
		
		params.width = baseModel.getW();
		params.height = baseModel.getH();
		params.x = baseModel.getX();
		params.y = baseModel.getY();
			
		imageView.setLayoutParams(params);
		
		imageView.setVisibility(View.INVISIBLE);
		
		MbsConfig.allOver++;
	}

	/***
	 * 生成播放统计内容并加入发送队列
	 * @param baseModel
	 * @return
	 */
	private String GetPostContent(MaterialModel baseModel){
		// The record is a list= string of comma-separated key=value pairs, with pname built from
		// the current playbill's name.
		String Result="list=kind=Picture,mac="+MbsConfig.playerAddress+",pname=-1_-1_"
				+ApplicationContent.playbillAll.now_Playbill.getName()+",name=";
		
		Result+=baseModel.getF()+",et="+df.format(new Date())+",count=1,time=";
		try {
			// Both times round-trip through df, so a start of 10:00:05 and a current time of
			// 10:00:35 give time=30.
			long playtime=(df.parse(df.format(new Date())).getTime()-df.parse(this.StartTime).getTime())/1000;
			Result += Long.toString(playtime);
		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure drops the whole record.
			Result = "";
		}
		if(Result!=""){
			// Only a record that has its time appended reaches the send queue.
			ApplicationContent.postcontent.addString(Result);
		}
		return Result;
	}
	/*
	 * 加载Image
	 * */
	private void LoadImage(ImageView imageView,
			MaterialModel baseModel) {
		String filename = MbsConfig.sourcelist + baseModel.getF();

		BitmapFactory.Options opt = new BitmapFactory.Options();
		try {

			// The first decode reads only the dimensions into opt and allocates no pixels.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filename, opt);

			// 宽度的缩放比例
			float ratio_x = 1.0f;
			// y轴的缩放比例
			float ratio_y = 1.0f;

			if (opt.outWidth > baseModel.getW()) {
				// A 1920x1080 file for an 800x600 area gives ratios of about 2.4 and 1.8, and the
				// cast below turns the larger one into a sample size of 2.
				ratio_x = opt.outWidth / baseModel.getW();
			}
			if (opt.outHeight > baseModel.getH()) {
				ratio_y = opt.outHeight / baseModel.getH();
			}

			// The second decode, below, uses the sample size and loads the actual pixels.
			opt.inJustDecodeBounds = false;

			// 这里任选宽高的一个最大倍数最为缩放比例
			opt.inSampleSize = (int) Math.max(ratio_x, ratio_y);
			opt.inDither = false;
			opt.inPurgeable = true;
			// RGB_565 uses 2 bytes per pixel and has no alpha channel.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inInputShareable = true;

			// 首先申明一个文件
			File file = new File(filename);
			FileInputStream fs = null;
			try {
				fs = new FileInputStream(file);
				Bitmap m_bm = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, opt);
				// If decoding fails, the scaling below throws, and the inner catch leaves the
				// previous drawable shown.
				if (m_bm == null) {
					Log.i("decode jpg", "decode error");
				}

				// Stretches to the exact model size, so the aspect ratio is not kept.
				BitmapDrawable drawable = new BitmapDrawable(
						Bitmap.createScaledBitmap(m_bm, baseModel.getW(),
								baseModel.getH(), false));
				
				imageView.setImageDrawable(drawable);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If the file could not be opened, fs is null here, so the outer catch takes over and
			// the statistics step is skipped.
			fs.close();
			// A record for the previous image is queued only once a start time exists, so the
			// first load queues none; StartTime and StartModel then mark this image's start.
			if(StartTime!=""){
				GetPostContent(StartModel);
			}
			StartTime=df.format(new Date());
			StartModel=baseModel;
			// Stores only the day of the month, so a reload on the same day leaves updateTime
			// unchanged.
			updateTime = new Date().getDate() + "";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error, so it needs its own catch apart from Exception.
			Log.e("INFO", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void next()
	{
		Log.i("MbsActivity","start com.fenrirex.player.ImgPlayer.next");
		
		// With a single entry, next neither reloads the image nor queues a statistics record.
		if(this.fileModel.size() > 1) 
		{
			// Wraps cyclically, so with 3 entries the index goes 0, 1, 2, 0.
			if (this.index < this.fileModel.size() - 1) {
				this.index++;
			} else {
				this.index = 0;
			}
			
			MaterialModel baseModel = this.fileModel.get(this.index);
			
			ImageView imageView = (ImageView)view;
			
			this.LoadImage(imageView, baseModel);
			
			// The view receives the new entry's play time after the load.
			imageView.setPlayerTime(baseModel.getPlayTime());
		}
	}

	@Override
	public boolean isRun() {
		
		Log.i("MbsActivity","start com.fenrirex.player.ImgPlayer.isRun");
		
		//有可能出程序一直不播放图片进度
		
		if(this.fileModel != null && this.fileModel.size() > 0)
		{
			// A changed index or updateTime resets errorCount to 0, and each unchanged check adds
			// 1, so three unchanged checks in a row give 3.
			if(this.index != this.checkIndex || !this.updateTime.equals(this.checkTime))
			{
				this.checkIndex = this.index;
				this.checkTime = this.updateTime;
				this.errorCount = 0;
				
			}
			else
			{
				this.errorCount += 1;
			}
		}
		
		if(this.errorCount > 2)
		{
		}
		
		// Returns true whatever errorCount reaches.
		return true;
	}
	
}
