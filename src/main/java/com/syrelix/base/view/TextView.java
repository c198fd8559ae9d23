/*
 * A transparent SurfaceView drawn above the window that scrolls a bitmap leftward on a background
 * thread, or holds it still when speed is 0. Callers set the bitmap and settings, call init to
 * copy mBitmap into mBitmap2 and register the surface callbacks, then call start, which builds a
 * ScrollThread from the current values. A run ends after loop passes or after about playerTime
 * seconds of frames, whichever comes first, and then broadcasts code 1517 with the playerId.
 * Losing the surface stops the run and it starts again when the surface returns; repeated lock
 * failures also start a new thread.
 */
package com.syrelix.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syrelix.base.util.AndroidUtil;
import com.syrelix.base.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

public class TextView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Copies every setting when built, so later setter calls on the view only take effect at the
	 * next start.
	 */
	class ScrollThread extends Thread {
		TextView tv;
		public Bitmap mBitmap2;
		private SurfaceHolder holder;

		public boolean isRun;
		int move = 1024;
		int loop = 1;
		/**
		 * Time limit in seconds, counted as drawn frames times 1000; 0 or less turns it off.
		 */
		double playerTime = 10;
		int speed = 1;
		int nowLoop = 1;
		boolean next = false;
		boolean error = false;
		/**
		 * The view's left offset; a static text is drawn at this x.
		 */
		int x = 0;
		private String playerId;

		public ScrollThread(TextView tv, SurfaceHolder holder, Bitmap mBitmap2,
				int x, int move, int loop, double playerTime, int speed,
				String playerId) {
			Log.i("MbsActivity",
					"com.syrelix.base.view.TextView.ScrollThread ");
			this.holder = holder;
			this.mBitmap2 = mBitmap2;
			// Passes begin at x plus the width, e.g. left 100 and width 800 give 900.
			this.move = x + move;
			this.speed = speed;
			this.loop = loop;
			this.playerTime = playerTime;
			this.playerId = playerId;
			this.tv = tv;
			this.x = x;
			isRun = true;
		}

		@Override
		public void run() {
			Log.i("MbsActivity",
					"com.syrelix.base.view.TextView.ScrollThread.run ");
			int count = move;
			int frames = 0;
			// counts the drawn frames; failed locks are not counted. Each frame sleeps at least 1
			// ms, so playerTime 5 ends the run after 5001 frames, taking at least 5 seconds.
			int errorCount = 0;
			// a static text starts at the view's left edge
			if (speed == 0) {
				count = x;
			}
			while (isRun) {
				Canvas c = null;
				try {
					c = this.holder.lockCanvas(null);
					if (c == null) {
						// give up and restart after too many failed locks
						errorCount++;
						// Only consecutive failures count, since each successful lock resets
						// errorCount; with the 1 ms sleep this takes at least about 3 seconds.
						if (errorCount > 3000) {
							isRun = false;
							error = true;
						}
						this.sleep(1);
						continue;
					} else {
						errorCount = 0;
					}
					Paint p = new Paint();
					// With speed 0 count never changes, so no pass ever ends and only playerTime
					// or stop can end the run.
					count -= speed;
					// The canvas is cleared to transparent before each draw so only the current
					// position shows.
					c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					c.drawBitmap(mBitmap2, count, 0, p);
					this.sleep(1);
					// A pass ends once the right edge is past the left side: width 300, start 900,
					// speed 3 gives count -300 after 400 frames, and the next pass starts at move
					// again.
					if (mBitmap2.getWidth() + count <= 0) {
						nowLoop++;
						count = move;
					}
					frames++;
					// A loop of 0 or less turns off the pass limit and playerTime 0 or less the
					// time limit; with both off the run lasts until stop. With loop 2 and
					// playerTime 5, the run ends at the second pass's end or at frame 5001,
					// whichever comes first.
					if ((loop > 0 && nowLoop > loop)
							|| (playerTime > 0 && frames > playerTime * 1000)) {
						isRun = false;
						next = true;
						nowLoop = 1;
					}

				} catch (Exception e) {
					// An exception in one frame is logged and the loop keeps going; isRun is its
					// only exit.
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
				// Sent from the scroll thread after the loop; a run ended by stop leaves next
				// false and sends nothing.
				AndroidUtil.sendBroadcast("1517", playerId);
			}
			if (error) {
				Log.e("MbsActivity",
						"com.syrelix.base.view.TextView.ScrollThread.run.error restart ");
				if (tv != null) {
					// start builds a fresh thread from the view's current fields, so the restart
					// begins its time and passes from zero.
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
	private double playerTime;
	private int loop;
	private int speed;

	public TextView(Context context) {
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

	public double getPlayerTime() {
		return playerTime;
	}

	public void setPlayerTime(double playerTime) {
		this.playerTime = playerTime;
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
	 * Only clears the flag; the thread leaves at its next loop check, after at most one more
	 * frame, and sends no broadcast.
	 */
	public void stop() {
		if (scrollThread != null) {
			scrollThread.isRun = false;
		}
	}

	/**
	 * Stops any running thread, then, for a nonblank filePath, registers the surface callbacks and
	 * copies mBitmap into a new ARGB_8888 mBitmap2. A null mBitmap returns after registering and
	 * leaves mBitmap2 as it was.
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
				// The shared canvas is pointed at each new copy, so mBitmap2 receives mBitmap's
				// pixels at 0,0.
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
				"com.syrelix.base.view.TextView.surfaceDestroyed ");
		// Records whether a run was active before stopping it, so only a run cut off by the lost
		// surface restarts when it comes back.
		surfaceLost = scrollThread != null && scrollThread.isRun;
		stop();
	}

	/**
	 * start reads mBitmap2, so init must have run first.
	 */
	public void start() {
		Log.i("MbsActivity", "com.syrelix.base.view.TextView.start ");
		if (scrollThread != null) {
			// The old thread is only flagged and dropped, not waited for, so it may draw one last
			// frame.
			scrollThread.isRun = false;
			scrollThread = null;
		}
		// getLeft becomes x and textViewWidth becomes move, which the thread adds together to get
		// its start position.
		scrollThread = new ScrollThread(this, this.getHolder(), mBitmap2, this
				.getLeft(), textViewWidth, loop, playerTime, speed, playerId);
		scrollThread.isRun = true;
		scrollThread.start();
	}

}
