/*
 * Plays a video from the URL in the launching intent on a full-screen surface. A loading animation
 * and a text label sit over it, and a close button sits in the bottom-right corner. onCreate
 * builds three stacked layouts and the surface. When the surface is created, play sets up the
 * MediaPlayer and starts asynchronous preparation, then onPrepared hides the loading layer, seeks
 * to the saved position and starts playback. The surface follows the video's aspect ratio in
 * portrait and fills the screen in landscape, and the activity finishes when playback completes.
 */
package com.cc.views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrilix.AdManager;
import com.ixrilix.Utils;

import java.io.IOException;

public class NomalVideoPlayActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener, 
MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
    /**
     * The playback position to resume from, in milliseconds, where 0 means the start. It is
     * updated on pause and on save, and restored from the bundle key Seek.
     */
    private int mSeek = 0;
    private String  url;
    /**
     * Package-visible so CloseButtonClickListener can stop it. It is null until play runs and
     * again after onDestroy.
     */
    MediaPlayer mediaPlayer;
    private LinearLayout mGifViewLayout;
    private LinearLayout mButtonLayout;
    private LinearLayout mLayout;
    private GifImageView mWaitingImg;
    private TextView mBufferPercent;
    private Button mBtnClose;
    private FrameLayout fmLayout;
    private boolean isPause;

    private Uri mUri;
    SurfaceView surfaceView;

    SurfaceHolder surfaceHolder;

    /**
     * Replaces the surface's layout parameters with the given pixel sizes or LayoutParams
     * constants, then asks the container to redraw.
     */
    private void changerLayoutParams(int w ,int h){

        LinearLayout.LayoutParams surfaceViewParams = new LinearLayout.LayoutParams(w,h);
        surfaceView.setLayoutParams(surfaceViewParams);
        mLayout.postInvalidate();
    }

    /**
     * In portrait the surface takes the full window width and a height that keeps the video's
     * ratio. For example, a 1280x720 video in a 1080-pixel-wide window gets 720*1080/1280 = 607
     * pixels after integer division. With no player or no reported size, a 4:3 fallback gives
     * 1080*3/4 = 810.
     */
    private void judgeOrientation(Configuration config){
        int videoWidth = 0;
        int videoHeight = 0;

        // Any orientation other than landscape is treated as portrait.
        boolean isPortrait=(config.orientation != Configuration.ORIENTATION_LANDSCAPE); 
        //获得窗口管理器及显示器信息
        WindowManager manage=this.getWindowManager();
        Display display=manage.getDefaultDisplay();
        //获得屏幕的宽高
        int windowWidth=display.getWidth();
        int windowHeight=display.getHeight();

        if(isPortrait){
            if(mediaPlayer!=null){
                videoWidth = mediaPlayer.getVideoWidth();  
                videoHeight = mediaPlayer.getVideoHeight();
            }

            // Both sizes must be positive, because videoWidth is the divisor.
            if(videoHeight > 0 && videoWidth > 0){
                changerLayoutParams(windowWidth, videoHeight * windowWidth / videoWidth);
            } else {
                changerLayoutParams(windowWidth, windowWidth * 3 / 4);
            }
        }else {
            changerLayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // The surface is resized for the new orientation, and the player and its position are left
        // as they are.
        judgeOrientation(config);
        
        super.onConfigurationChanged(config);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	 
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView below; together with the fullscreen
        // flag it removes the title bar and status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        		WindowManager.LayoutParams.FLAG_FULLSCREEN); 

        fmLayout = new FrameLayout(getApplicationContext());
        // -1 is MATCH_PARENT for both width and height.
        fmLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        mLayout = new LinearLayout(getApplicationContext());
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        mLayout.setGravity(Gravity.CENTER);

        mButtonLayout = new LinearLayout(getApplicationContext());
        mButtonLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        mButtonLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

        mGifViewLayout = new LinearLayout(getApplicationContext());
        mGifViewLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        mGifViewLayout.setGravity(Gravity.CENTER);

        // The frame stacks children in the order they are added: the loading layer, then the video
        // layout, then the button layer on top.
        fmLayout.addView(mGifViewLayout);
        fmLayout.addView(mLayout);
        fmLayout.addView(mButtonLayout);
        setContentView(fmLayout);


        // On recreation, the position written by onSaveInstanceState is read back before the
        // surface exists and play can run.
        if(savedInstanceState != null){
            if(savedInstanceState.containsKey("Seek"))
                mSeek=savedInstanceState.getInt("Seek");
        }

        Intent in = this.getIntent();
        if(in != null){
            url = in.getStringExtra("video_url");
            mUri= Uri.parse(in.getStringExtra("video_url"));
            if(mUri != null){
                surfaceView= new SurfaceView(this);
                mLayout.addView(surfaceView);
                surfaceHolder=surfaceView.getHolder();
                surfaceHolder.addCallback(this);
                // The push-buffer type is needed for MediaPlayer display on older platform
                // versions and is ignored on newer ones.
                surfaceHolder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );

                // No player exists yet, so this first sizing uses the 4:3 fallback.
                judgeOrientation(getResources().getConfiguration());
                mLayout.postInvalidate();


                if(mWaitingImg==null){
                    mWaitingImg = new GifImageView(getApplicationContext()); //Gif Loading
                    mGifViewLayout.addView(mWaitingImg);
                    mWaitingImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                mWaitingImg.setLayoutParams(new LinearLayout.LayoutParams(Utils.dip2px(this,64.0F),Utils.dip2px(this,64.0F)));

                // A custom loading GIF is used when AdManager gives a non-zero resource id that
                // Utils.isExists accepts. Otherwise the default GIF is streamed from assets.
                if(AdManager.getLoadingImg() !=0 && Utils.isExists(getResources(), AdManager.getLoadingImg()))
                    mWaitingImg.setGifResource(AdManager.getLoadingImg());
                else
                    mWaitingImg.setGifStream(Utils.loadAssetsInputStream(getApplicationContext(), AdManager.getDefaultLoadingGifPath()));

                if(mBufferPercent == null){
                    mBufferPercent = new TextView(getApplicationContext());
                    mBufferPercent.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                    mBufferPercent.setText("  正在缓冲...");
                    mGifViewLayout.addView(mBufferPercent);
                }

                // Lifts the loading layer above the video layout so the animation and label show
                // over the surface until onPrepared hides them.
                mGifViewLayout.bringToFront();

                if(mBtnClose == null){
                    mBtnClose = new Button(getApplicationContext()); //关闭
                    mButtonLayout.addView(mBtnClose);
                    mBtnClose.bringToFront();
                    // The close image follows the same pattern: a custom resource if one is
                    // available, otherwise a bitmap from assets.
                    if(AdManager.getCloseImg() !=0 && Utils.isExists(getResources(),AdManager.getCloseImg()))
                        mBtnClose.setBackgroundResource(AdManager.getCloseImg());
                    else
                        mBtnClose.setBackgroundDrawable(new BitmapDrawable(Utils.loadAssetsBitmap(getApplicationContext(),AdManager.getDefaultCloseImgPath())));

                    mBtnClose.setOnClickListener(new CloseButtonClickListener(this));

                }

                mBtnClose.setLayoutParams(new LinearLayout.LayoutParams(Utils.dip2px(this,32.0F),Utils.dip2px(this,32.0F)));
            }
        }


    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {}


    /**
     * reset returns a reused player to the idle state that setDataSource requires, so this works
     * each time the surface is created. Playback starts only in onPrepared. When setup fails, the
     * stack trace is printed and the loading layer stays visible.
     */
    private void play(Uri playUri) {

        try {
            if(mediaPlayer == null){
                mediaPlayer = new MediaPlayer();
            }

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);

            mediaPlayer.reset();
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setDataSource(this, playUri);

            // Setting the display here is valid because play is called only from surfaceCreated,
            // once the holder has a surface.
            mediaPlayer.setDisplay(surfaceHolder);

            mediaPlayer.prepareAsync();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Setting the field to null after release keeps later null checks, such as the close
     * listener's, from using a released player.
     */
    @Override
    protected void onDestroy() {
        mWaitingImg.stop();
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        // Only a playing player records its position, so a paused or unprepared one keeps the
        // earlier mSeek.
        if (mediaPlayer != null && mediaPlayer.isPlaying() ) {
            mediaPlayer.pause();
            mSeek = mediaPlayer.getCurrentPosition();
        }
        super.onPause();
    }

    private boolean  isPrepared = false;

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared=true;
        mGifViewLayout.setVisibility(View.GONE);

        if(mediaPlayer != null){
            int videoWidth=mediaPlayer.getVideoWidth();
            int videoHeight=mediaPlayer.getVideoHeight();
            // mSeek is 0, the position from onPause, or the restored value, so playback resumes
            // from there.
            mp.seekTo(mSeek);

            //如果video的宽或者高为0;不去启动播放
            if(videoHeight != 0 && videoWidth != 0)
                mp.start();
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The key is checked because onSaveInstanceState writes it only when a player existed.
        if(savedInstanceState.containsKey("Seek"))
            mSeek=savedInstanceState.getInt("Seek");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no player nothing is stored, so a recreated activity starts with mSeek at 0.
        if (mediaPlayer != null) {
            mSeek = mediaPlayer.getCurrentPosition();
            outState.putInt("Seek", mSeek);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
    		int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Setup waits for the surface because the player needs its holder. If the surface is
        // recreated, this runs again and preparation restarts from mSeek.
        play(mUri);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        // Reaching the end of the video closes the screen.
        this.finish();
    }

}
