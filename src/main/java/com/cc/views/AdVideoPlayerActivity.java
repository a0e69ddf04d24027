/*
 * Plays one video ad full screen and reports how it ended. setUpControls builds a RelativeLayout
 * holding a centred SurfaceView, a centred loading GIF and a close button at the bottom right, and
 * registers the activity as the surface's callback. When the surface exists, surfaceCreated passes
 * the "ADUrl" extra to a MediaPlayer that prepares asynchronously, and onPrepared hides the GIF,
 * seeks and starts. Completion, a player error and the Back key each notify VideoAdController,
 * fire the finish event at most once and call finish(). The position is kept in mSeek across pause
 * and saved state, so a rebuilt activity resumes where playback stopped.
 */
package com.cc.views;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrilix.AdManager;
import com.ixrilix.Utils;
import com.ixrilix.controllers.VideoAdController;

import java.io.IOException;

/**
 * 视频播放activity
 * 
 */
public class AdVideoPlayerActivity extends Activity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

	private SurfaceView mSfv;
	private MediaPlayer mp;
	private SurfaceHolder mSh;
	private GifImageView mWaitingImg;
	private Button mPlayerControl;
	private RelativeLayout mLayout;
	private Button mBtnClose;
	/**
	 * Set true only by onCompletion; closeVideo and onError set it false.
	 */
	private boolean mFinished = false;
	private boolean mClosed = false;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	/**
	 * Playback position in milliseconds; 0 means start from the beginning, and only then does
	 * onPrepared report the ad as displayed.
	 */
	private int mSeek = 0;
	/**
	 * Guard that lets FireVideoFinishEvent dispatch only once per activity instance.
	 */
	private boolean mHasFiredVideoFinishEvent = false;

	/**
	 * Completion, error and close can all reach here, and one can follow another (an error after
	 * the Back key, for example), so the flag keeps the controller from getting a second finish
	 * event for the same "ArgName" extra.
	 */
	private void FireVideoFinishEvent() {
		if (!mHasFiredVideoFinishEvent) {
			mHasFiredVideoFinishEvent = true;
			VideoAdController.getInstance().dispatchVideoFinish(
					AdVideoPlayerActivity.this, 
					getIntent().getExtras().getString("ArgName"));
		}
	}

	/**
	 * reset() returns a reused player to the idle state so setDataSource is legal again. The
	 * listeners are attached before prepareAsync, so onPrepared or onError receive the outcome.
	 * setDisplay needs the surface, which is why this runs from surfaceCreated. An IOException
	 * from setDataSource goes up to surfaceCreated.
	 */
	private void playUrl(String url) throws IOException {
		if (mp == null) {
			mp = new MediaPlayer();
		}
		mWaitingImg.setVisibility(View.VISIBLE);

		mp.reset();
		mp.setDisplay(mSh);
		mp.setScreenOnWhilePlaying(true);
		mp.setDataSource(url);
		mp.setOnErrorListener(this);
		mp.setOnPreparedListener(this);
		mp.setOnVideoSizeChangedListener(this);
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setOnCompletionListener(this);
		mp.prepareAsync();
	}

	/**
	 * Marks the run as closed rather than finished before notifying the controller. The player is
	 * only stopped here; it is released in onDestroy.
	 */
	void closeVideo() {
		if (mp != null)
			mp.stop();
		mClosed = true;
		mFinished = false;
		VideoAdController.getInstance().onClosedVideo();
		FireVideoFinishEvent();
		finish();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mFinished = true;
		VideoAdController.getInstance().onVideoPlayEnded();
		FireVideoFinishEvent();
		finish();
	}

	/**
	 * setUpControls reuses the existing views and recomputes only the screen size and layout
	 * params, so the video box follows the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setUpControls();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.setWindowBackgroundColor(getWindow(), 
				AdManager.getAdWindowBackgroundColor(),
				AdManager.getAdWindowBackgroundOpacity());
		super.onCreate(savedInstanceState);
		setUpControls();
		// Restores the position written by onSaveInstanceState; onPrepared seeks to it later.
		if (savedInstanceState != null && savedInstanceState.containsKey("Seek"))
			mSeek = savedInstanceState.getInt("Seek");
	}

	@Override
	protected void onDestroy() {
		boolean flag = mFinished;// 0- closed by user, 1-finished
		mWaitingImg.stop();
		if (mp != null) {
			// Nulling the field after release means later null checks see no player.
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		VideoAdController.getInstance().onPlayVideoFailed();
		mFinished = false;
		FireVideoFinishEvent();
		finish();
		// Handled: false would have the player report completion (play ended) as well.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		// Back closes the video and consumes the key; every other key falls through to the default
		// handling.
		case KeyEvent.KEYCODE_BACK:
			closeVideo();
			ret = true;
			break;
		default:
			break;
		}
		if (!ret)
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	@Override
	protected void onPause() {
		// The position is recorded only while playing. If the surface is rebuilt on return,
		// surfaceCreated re-prepares from the URL and onPrepared seeks back to this value.
		if (mp != null && mp.isPlaying()) {
			mp.pause();
			mSeek = mp.getCurrentPosition();
		}
		super.onPause();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mWaitingImg.setVisibility(View.GONE);
		// Fixes the surface buffer to the view's current pixel size before playback begins.
		mSh.setFixedSize(mSfv.getWidth(), mSfv.getHeight());
		mp.seekTo(mSeek);
		mp.start();
		// A resume at, say, 12000 ms skips this, so a pause or rotation does not count as a second
		// display.
		if (mSeek == 0)
			VideoAdController.getInstance().onDisplayAd();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("Seek"))
			mSeek = savedInstanceState.getInt("Seek");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// With no player, no "Seek" key is written, and both restoring paths then leave mSeek at
		// 0.
		if (mp != null) {
			mSeek = mp.getCurrentPosition();
			outState.putInt("Seek", mSeek);
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	}

	/*
	 * 按给定大小居中设置SurfaceView
	 */
	void setSurfaceViewLayout(int w, int h) {
		// Replaces the SurfaceView's params with a w by h box centred in mLayout. postInvalidate
		// works from any thread.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mSfv.setLayoutParams(lp);
		mLayout.postInvalidate();
	}

	/*
	 * 设置控制项（关闭按钮,动态图,视频播放）大小和位置
	 */
	void setUpControls() {
		if (mLayout == null) {
			mLayout = new RelativeLayout(getApplicationContext());
			mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			setContentView(mLayout);
		}

		Display display = getWindowManager().getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
		// Shorter screen side; a 480 by 800 screen gives 480.
		int shortWH = (mScreenHeight > mScreenWidth) ? mScreenWidth : mScreenHeight;

		// 视频播放
		if (mSfv == null) {
			mSfv = new SurfaceView(getApplicationContext());
			// A random id from 0 to 10000.
			mSfv.setId(Math.round((float) Math.random() * 10000.0F));
			mLayout.addView(mSfv);
			mSfv.setFocusable(true);
			mSfv.setFocusableInTouchMode(true);
		}

		// 视频动态图标
		int img_w = Utils.dip2px(this, 64);
		int img_h = Utils.dip2px(this, 64);		
		if (mWaitingImg == null) {
			mWaitingImg = new GifImageView(getApplicationContext());
			mLayout.addView(mWaitingImg);
			mWaitingImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mWaitingImg.bringToFront();
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(img_w, img_h);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mWaitingImg.setLayoutParams(lp);
		// Uses the configured GIF resource when its id is non-zero and Utils.isExists finds it,
		// otherwise the asset at the default loading GIF path.
		if (AdManager.getLoadingImg() != 0 
				&& Utils.isExists(getResources(), AdManager.getLoadingImg())) {					
			mWaitingImg.setGifResource(AdManager.getLoadingImg());
		} else {
			mWaitingImg.setGifStream(Utils.loadAssetsInputStream(getApplicationContext(), 
					AdManager.getDefaultLoadingGifPath()));
		}		

		// 关闭按钮
		if (mBtnClose == null) {
			mBtnClose = new Button(getApplicationContext());
			mLayout.addView(mBtnClose);
			mBtnClose.bringToFront();
			// Same fallback as the loading GIF: the configured resource if it is present, else a
			// bitmap from the default asset path.
			if (AdManager.getCloseImg() != 0 
					&& Utils.isExists(getResources(), AdManager.getCloseImg())) {
				mBtnClose.setBackgroundResource(AdManager.getCloseImg());
			} else {
				Bitmap closeBmp = Utils.loadAssetsBitmap(getApplicationContext(), 
						AdManager.getDefaultCloseImgPath());
				mBtnClose.setBackgroundDrawable(new BitmapDrawable(closeBmp));
			}
			mBtnClose.setOnClickListener(new VideoCloseClickListener(this));
		}
		int close_w = Utils.dip2px(this, 32);
		int close_h = Utils.dip2px(this, 32);
		lp = new RelativeLayout.LayoutParams(close_w, close_h);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mBtnClose.setLayoutParams(lp);
		if (mSh == null) {
			mSh = mSfv.getHolder();
			mSh.addCallback(this);
			// Older Android versions need push buffers for MediaPlayer output to reach a
			// SurfaceView.
			mSh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		if (mSfv != null) {
			int width = 0;
			int height = 0;
			// 如果设置视频分辨率
			if (AdManager.getVideoHeight() > 0 && AdManager.getVideoWidth() > 0) {
				width = Utils.dip2px(this, AdManager.getVideoWidth());
				height = Utils.dip2px(this, AdManager.getVideoHeight());
			} else {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					//按短边算长边，长边对短边的比例默认为4/3
					height = shortWH;
					width = height * 4 / 3;
				} else {
					//按短边算出长边，短边对长边的比例默认为3/4
					width = shortWH;
					height = width * 3 / 4;
				}
			}
			setSurfaceViewLayout(width, height);
			mSfv.setOnClickListener(new VideoPlayClickListener(this));
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Any exception from playUrl goes through onError, so a bad URL ends the activity with a
		// failure report.
		String url = getIntent().getExtras().getString("ADUrl");
		try {
			playUrl(url);
		} catch (IllegalArgumentException e) {
			Log.v("VideoPlayerError", e.getMessage());
			onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalStateException e) {
			Log.v("VideoPlayerError", e.getMessage());
			onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IOException e) {
			Log.v("VideoPlayerError", e.getMessage());
			onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

}
