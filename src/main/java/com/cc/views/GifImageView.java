/*
 * Plays an animated image inside an ImageView. Bytes from a stream or raw resource are decoded
 * into an AnimatedImage, and each frame is drawn scaled and centered into one off-screen bitmap
 * that is shown as the image. A java.util.Timer runs GifAnimationTask at a period of
 * 1000/frameDelay ms, and handleMessage, the callback of the view's Handler, draws one frame per
 * message on the thread that built the view. frameDelay is a rate in frames per second that starts
 * at 12 and is only lowered by frame delays, at most 10 per second once a frame is seen. Every
 * setter calls stop() first, then rebuilds the decoder, bitmap and timer.
 */
package com.cc.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixrilix.AnimatedImage;
import com.ixrilix.GifFrame;
import com.ixrilix.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

/**
 * A GifImageView contains an AnimatedImage decoder, and the decoder specifies which "Frame" to be painted on the canvas. 
 * 
 */
public class GifImageView extends ImageView implements Handler.Callback {

    private AnimatedImage decoder;
    private Bitmap bitmap;
    private Timer timer;
    Handler handler;
    /**
     * Animation rate in frames per second: 12 gives an 83 ms period.
     */
    private float frameDelay = 12f;
    private boolean delayLocked = false;

    public GifImageView(Context context) {
        super(context);
        initHandler();
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHandler();
    }

    /**
     * Reads the whole stream byte by byte into memory before decoding. On IOException the decoder
     * keeps its previous value, which is null after stop(). Both streams are closed in every case.
     */
    private void readStream(InputStream stream) {
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();  
        try {
            int b;
            while ((b = stream.read()) != -1) {
                bos.write(b);
            }
            this.decoder = AnimatedImage.decode(bos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        	Utils.closeStream(bos);
        	Utils.closeStream(stream);
        }
    }
    
    private void initHandler() {
        handler = new Handler(this);
    }
    
    /**
     * A zero rate falls back to a 100 ms period; otherwise, for example, rate 10 gives 100 ms and
     * rate 4 gives 250 ms.
     */
    private void startTimer() {
        int time = 100;
        if(frameDelay != 0) {
            time = (int) (1000.0/ frameDelay);
        }
        this.timer =  new Timer();
        this.timer.schedule(new GifAnimationTask(this), 0, time);
    }
    
    /**
     * Each frame delay is raised to at least 100 ms before conversion, so a 40 ms frame gives rate
     * 10 and a 250 ms frame gives 4; the rate is only ever lowered.
     */
    private void updateFrameRate(){
        if (this.decoder != null && this.decoder.getCurrentFrame() != null) {
            int delay = this.decoder.getCurrentFrame().getDelay();
            float temp = 1000.0f/(delay > 100 ? delay : 100);
            if(temp < frameDelay){
                frameDelay = temp;
            }
        }
    }
    
    /**
     * Without a decoder the bitmap takes the view's hit rect size, which is zero before layout, so
     * nothing is created; with a decoder it takes the image size. The old bitmap is recycled only
     * when a new one replaces it.
     */
    private void createFrameBitmap() {
        try {
        	
	        Rect hitRect = new Rect();
	        getHitRect(hitRect);
	        
	        int newWidth = hitRect.width();
	        int newHeight = hitRect.height();
	        if(decoder != null) {
	            newWidth  = this.decoder.getWidth();
	            newHeight = decoder.getHeight();
	        }
	        if(newWidth > 0 && newHeight > 0) {
		        if(this.bitmap != null) {
		            this.bitmap.recycle();
		        }
		        this.bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		        Utils.setSuitableBitmap(this, bitmap);
	        }
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
    }

    public final void stop() {
        if (this.timer != null) {
            handler.removeMessages(1);
            this.timer.cancel();
            // The rate goes back to its 12 fps default only if a timer was ever started.
            this.frameDelay = 12f;
        }
        if(this.decoder != null) {
            this.decoder.recycle();
            this.decoder = null;
        }

    }

    public final void setGifResource(int id) {
        stop();
        // The first call runs after stop() has cleared the decoder, so it sizes from the view; the
        // second, after decoding, sizes to the image.
        createFrameBitmap();
        readStream(this.getResources().openRawResource(id));
        updateFrameRate();
        createFrameBitmap();
        startTimer();
    }

    public final void setBitmap(Bitmap b) {
        stop();
        // A null bitmap only stops the animation and keeps the current bitmap.
        if (b != null) {
            if (this.bitmap != null && !this.bitmap.isRecycled()) {
                this.bitmap.recycle();
            }
            this.bitmap = b;
	        Utils.setSuitableBitmap(this, bitmap);
        }
    }

    public final void setGifDecoder(AnimatedImage decoder) {
        stop();
        createFrameBitmap();
        this.decoder = decoder;
        updateFrameRate();
        createFrameBitmap();
        startTimer();
    }

    public final void setGifStream(InputStream stream) {
        stop();
        createFrameBitmap();
        readStream(stream);
        updateFrameRate();
        createFrameBitmap();
        startTimer();
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

	@Override
	public boolean handleMessage(Message msg) {
		 try{

	            if (this.decoder != null) {
	                // The frame is read before advance(), so this call draws the current frame and
	                // the next message draws the one after it.
	                GifFrame frame = this.decoder.getCurrentFrame();
	                this.decoder.advance();
	                
	                if(frame != null) {
	                	
	                    if (frame.getBitmap() == null || frame.getBitmap().isRecycled()){
	                       
	                    } else {
	                    	
	                         if(this.bitmap == null){
	                        	 createFrameBitmap();
	                         }
		                      if(this.bitmap != null){
		
		                    	  if(bitmap != null && this.decoder != null &&
		                    			  bitmap.getWidth() > 0 && bitmap.getHeight() > 0 &&
		                    			  decoder.getWidth() > 0 && decoder.getHeight() > 0) {

		                    		  	Canvas canvas = new Canvas();
		                    		  	// Canvas needs a mutable bitmap, so an immutable one is
		                    		  	// swapped for a mutable copy and the old one is recycled.
		                    		  	if(!bitmap.isMutable()) {
		                    		  		Bitmap oldBitmap = bitmap;
			                    		  	bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			                    		  	oldBitmap.recycle();
		                    		  	}
			                    		canvas.setBitmap(bitmap);

			                    		// fit the gif into the bitmap keeping its aspect ratio
			                    		float bitmapRate = bitmap.getWidth() * 1.0f / bitmap.getHeight();
			                    		float gifRate = decoder.getWidth()* 1.0f / decoder.getHeight();
			                    		
			                    		int scaledWidth = 0; 
			                    		int scaledHeight = 0;
			                    		
			                    		// Fits the image inside the bitmap. For a 200x100 bitmap
			                    		// and a 100x100 image, the scaled size is 100x100 and the
			                    		// x offset is 50; a frame at left 10 with a 50x50 bitmap
			                    		// then lands at 60,0 to 110,50.
			                    		if(bitmapRate > gifRate) {
			                    			scaledHeight = bitmap.getHeight();
			                    			scaledWidth = Math.round(scaledHeight * gifRate);
			                    		} else {
			                    			scaledWidth = bitmap.getWidth();
			                    			scaledHeight = Math.round(scaledWidth / gifRate);
			                    		}
		                    		  
			                    		int nLeft = (frame.getLeft() * scaledWidth / decoder.getWidth()) + ((bitmap.getWidth() - scaledWidth) / 2);
		                    		  	int nTop = (frame.getTop() * scaledHeight / decoder.getHeight()) + ((bitmap.getHeight() - scaledHeight) / 2);
		                    		  	Rect src = new Rect(0, 0, 
		                    		  							frame.getBitmap().getWidth(), 
		                    		  							frame.getBitmap().getHeight());
		                    		  	Rect dst = new Rect(
		                    		  			nLeft, 
		                    		  			nTop, 
		                    		  			nLeft + (scaledWidth * frame.getBitmap().getWidth() / decoder.getWidth()), 
		                    		  			nTop + (scaledHeight * frame.getBitmap().getHeight() / decoder.getHeight())
		                    		  		);
		                    		  	
		                    		  	canvas.drawBitmap(frame.getBitmap(), src, dst, null);
		                    		  	canvas.save();
		                      }
		                      
		                      // Reset even when the size checks skipped drawing, so a replaced or
		                      // copied bitmap is always the one displayed.
		                      setImageBitmap(bitmap);
		                    }
	                    	
	                        // A frame slower than the current rate restarts the timer with the
	                        // longer period; for example, a 250 ms frame at rate 10 gives rate 4
	                        // and a 250 ms period.
	                        if(!delayLocked) {
	                            int delay = frame.getDelay();
	                            float temp = 1000.0f/(delay > 100 ? delay : 100);
	                            if(temp < frameDelay){
	                            	frameDelay = temp;
	                                timer.cancel();
	                                startTimer();
	                            }
	                        }
	                    }  
	                }
	            }
	       } catch(Exception ex) {
	    	   ex.printStackTrace();
	       }
		// Returning false leaves the message unconsumed by this callback.
		return false;
	}

	    @Override
        protected void onDetachedFromWindow() {
	    	// Stops decoding and drops the frame bitmap so none of it outlives the view's window.
	    	super.onDetachedFromWindow();
	    	
	    	stop();
	    	
		    if(this.bitmap != null && !bitmap.isRecycled()) {
	    		this.bitmap.recycle();
		    }
		    setImageBitmap(null);
	    }
	    
}
