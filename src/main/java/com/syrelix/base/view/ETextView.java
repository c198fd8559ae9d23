/*
 * A transparent SurfaceView drawn above the window that scrolls a bitmap from right to left on a
 * background thread. Callers set the bitmap, width, loop count, speed and playerId, call init to
 * copy mBitmap into mBitmap2 and register the surface callbacks, then call start, which builds a
 * ScrollThread from those values. The thread redraws mBitmap2 at a smaller x every frame and, once
 * loop passes are done, broadcasts code 1517 with the playerId. When the surface goes away during
 * a run the thread is stopped, and start runs again when the surface comes back.
 */
package com.syrelix.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syrelix.base.util.AndroidUtil;
import com.syrelix.base.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

public class ETextView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Keeps its own copies of the bitmap, start x, loop count, speed and playerId, so setter calls
	 * on the view only affect the next start.
	 */
	class ScrollThread extends Thread {
		ETextView tv;
		public Bitmap mBitmap2;
		private SurfaceHolder holder;

		public boolean isRun;
		/**
		 * The x where each pass begins; start passes the view's width plus its left offset.
		 */
		int move = 1024;
		int loop = 1;
		int speed = 1;
		int nowLoop = 1;
		/**
		 * Set only when all passes are done; it is the one path that sends the broadcast.
		 */
		boolean next = false;
		/**
		 * Set when the lock failures give up; after the loop it makes run call tv.start for a
		 * fresh thread.
		 */
		boolean error = false;
		private String playerId;

		public ScrollThread(ETextView tv, SurfaceHolder holder, Bitmap mBitmap2,
				int move, int loop, int speed, String playerId) {
			Log.i("MbsActivity",
					"com.syrelix.base.view.TextView.ScrollThread "
							);			
			this.holder = holder;
			this.mBitmap2 = mBitmap2;
			this.move = move;
			this.speed = speed;
			this.loop = loop;
			this.playerId = playerId;
			this.tv = tv;
			isRun = true;
		}

		@Override
		public void run() {
			Log.i("MbsActivity",
					"com.syrelix.base.view.TextView.ScrollThread.run "
							);
			int count = move;
			int errorCount = 0;
			while (isRun) {
				Canvas c = null;
				try {
					c = this.holder.lockCanvas(null);
					if (c == null) {
						// give up and restart after too many failed locks
						errorCount++;
						// Only consecutive failures count, since a successful lock resets
						// errorCount; with the 1 ms sleep this waits at least about 3 seconds.
						if(errorCount>3000){
							isRun = false;
							error = true;
						}
						this.sleep(1);
						continue;
					} else {
						errorCount = 0;
					}
					Paint p = new Paint();
					// The bitmap moves speed pixels left per frame, e.g. from move 1024 at speed 2
					// the first frame draws at x 1022, always at the top edge.
					count -= speed;
					// The whole canvas is cleared to transparent before each draw so only the
					// current position shows.
					c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					c.drawBitmap(mBitmap2, count, 0, p);
					this.sleep(1);
					// A pass ends once the right edge is past the left side: width 300, start
					// 1024, speed 2 gives count -300 after 662 frames, and the next pass starts at
					// move again.
					if (mBitmap2.getWidth()+count <= 0) {
						nowLoop++;
						count = move;
					}
					// With loop 1 the run ends after the first pass; a loop of 0 or less ends it
					// after the first frame, since nowLoop starts at 1.
					if (nowLoop > loop) {
						isRun = false;
						next = true;
						nowLoop = 1;
					}
				} catch (Exception e) {
					Log.e("MbsActivity",
							"com.syrelix.base.view.TextView.ScrollThread.run "
									+ e.getMessage());
				} finally {
						if (c != null) {
						// Posting in finally releases the lock even when drawing threw, so the
						// next lockCanvas can succeed.
						this.holder.unlockCanvasAndPost(c);
					}
				}
			}
			if (next) {
				// Sent from this scroll thread after the loop; a run ended by stop leaves next
				// false and sends nothing.
				AndroidUtil.sendBroadcast("1517",playerId);
			}
			if (error) {
				Log.e("MbsActivity",
					"com.syrelix.base.view.TextView.ScrollThread.run.error restart "
							);
				if(tv!=null){
					// start builds a new thread from the view's current fields, so the restart
					// begins again from the right.
					tv.start();
				}
			}
		}
	}

	private Bitmap mBitmap = null;
	private Bitmap mBitmap2 = null;
	private Canvas mCanvas = null;
	private Paint mPaint = null;

	private ScrollThread scrollThread;
	private SurfaceHolder holder;
	/** a run was stopped because the surface went away, and starts again when it comes back */
	private boolean surfaceLost = false;

	private String filePath = "/mnt/sda/sda1/source/Eandroid.jpg";
	private int textViewWidth = 0;
	private String playerId;
	private int loop;
	private int speed;

	public ETextView(Context context) {
		super(context);

		// Drawing on top with a transparent pixel format lets the cleared areas show what lies
		// behind the view.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
	}

	public Bitmap getmBitmap() {
		return mBitmap;
	}

	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	public int getTextViewWidth() {
		return textViewWidth;
	}

	public void setTextViewWidth(int textViewWidth) {
		this.textViewWidth = textViewWidth;
	}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getLoop() {
		return loop;
	}

	public void setLoop(int loop) {
		this.loop = loop;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	/**
	 * Returns a new RGB_565 copy drawn through a zero-saturation color matrix; the input bitmap is
	 * left as it is.
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal) {
		int height = bmpOriginal.getHeight();
		int width = bmpOriginal.getWidth();
		Bitmap bmpGrayscale = Bitmap
				.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	/**
	 * Only clears the flag; the thread exits at its next loop check, after at most one more frame,
	 * and sends no broadcast.
	 */
	public void stop() {
		if (scrollThread != null) {
			scrollThread.isRun = false;
		}
	}

	/**
	 * Stops any running thread, then, for a nonblank filePath, registers the surface callbacks and
	 * copies mBitmap into a new ARGB_8888 mBitmap2 for start to scroll. A null mBitmap returns
	 * after registering and leaves mBitmap2 as it was.
	 */
	public void init() {
		Log.i("MbsActivity",
				"com.syrelix.base.view.TextView.init " + "filePath = "
						+ filePath);
		FileInputStream is = null;
		if (scrollThread != null) {
			scrollThread.isRun = false;
		}
		if (filePath != null && !"".equals(filePath.trim())) {
			try {
				holder = this.getHolder();
				holder.addCallback(this);
				if (mBitmap == null) {
					return;
				}
				mBitmap2 = Bitmap.createBitmap(mBitmap.getWidth(),
						mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				if (mCanvas == null) {
					mCanvas = new Canvas();
				}
				if (mPaint == null) {
					mPaint = new Paint();
				}
				// The one shared canvas is pointed at each new copy, so mBitmap2 receives
				// mBitmap's pixels at 0,0.
				mCanvas.setBitmap(mBitmap2);
				mCanvas.drawBitmap(mBitmap, 0, 0, mPaint);
			} catch (Exception e) {
				Log.e("MbsActivity",
						"com.syrelix.base.view.TextView.init "
								+ e.getMessage());
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						Log.e("MbsActivity",
								"com.syrelix.base.view.TextView.init "
										+ e.getMessage());
					}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (surfaceLost) {
			surfaceLost = false;
			start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("MbsActivity",
				"com.syrelix.base.view.TextView.surfaceDestroyed "
						);
		// Records whether a run was active before stopping it, so a surface lost while idle or
		// after a finished run does not restart when it comes back.
		surfaceLost = scrollThread != null && scrollThread.isRun;
		stop();
	}

	/**
	 * start reads mBitmap2, so init must have run first.
	 */
	public void start() {
		Log.i("MbsActivity", "com.syrelix.base.view.TextView.start "
				);
		if (scrollThread != null) {
			// The old thread is only flagged and dropped, not waited for, so it may draw one last
			// frame.
			scrollThread.isRun = false;
			scrollThread = null;
		}
		// Each run starts past the right edge, e.g. width 800 at left 100 starts at x 900.
		scrollThread = new ScrollThread(this, this.getHolder(), mBitmap2,
				textViewWidth+this.getLeft(), loop, speed, playerId);
		scrollThread.isRun = true;
		scrollThread.start();
	}

}
