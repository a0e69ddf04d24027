/*
 * Decodes GIF bytes into a list of frame bitmaps and plays them back as a looping cursor. decode
 * drives GifDecoder one frame at a time and keeps only frames whose bitmaps are non-empty.
 * getCurrentFrame and advance then walk through the frames in a circle. This object owns the
 * bitmaps: recycle frees them, and copy duplicates every bitmap so that a copy can be recycled
 * apart from its source.
 */
package com.ixrilix;

import java.util.Vector;

public final class AnimatedImage
{
    private Vector<GifFrame> frames;
    private int currentIndex;
    private int width;
    private int height;

    private AnimatedImage()
    {
        frames = new Vector<GifFrame>(1);
        currentIndex = 0;
    }

    /**
     * Returns null when the decoder constructor or anything outside the frame loop throws. An
     * error inside one frame only stops the loop and keeps the frames read so far, so a GIF whose
     * frames all fail still gives an object with zero frames.
     */
    public static AnimatedImage decode(byte[] buf)
    {
        AnimatedImage result = null;
        
        try
        {
	        result = new AnimatedImage();
	        GifDecoder decoder = new GifDecoder(buf);
	        result.width = decoder.width;
			result.height = decoder.height;
	        
	        while (decoder.hasMoreFrames()) 
	        {
	        	GifFrame fm = null;
	        	try
	        	{
		            fm = decoder.readFrame();
		            // 只保留有效的帧
		            if (fm != null && fm.getBitmap().getWidth() > 0 && fm.getBitmap().getHeight() > 0) 
		            {
		            	result.frames.addElement(fm);
		            }
	        	}
	        	catch (Exception e) 
		    	{
	        		e.printStackTrace();
	        		break;
		    	}
		        
	            // readFrame returns null once its target index is not past the last decoded frame,
	            // so this step is what lets the next call decode a new frame.
	            decoder.nextFrame();
	        }
	        decoder.release();
        }
    	catch (Exception e) 
    	{
    		e.printStackTrace();
    		result = null;
    	}
        
        return result;
    }
    
	public final void recycle() 
	{
		try
		{
			if (frames != null && frames.size() > 0) 
			{
				for (int i = 0; i < frames.size(); i++) 
				{
					GifFrame fm = frames.get(i);
					fm.getBitmap().recycle();
				}
			}
			frames.clear();
		}
		catch (Exception e) {}
	}
	
    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }
    
    public final AnimatedImage copy() 
    {
    	AnimatedImage copy = new AnimatedImage();
    
    	for (int i = 0; i < frames.size(); i++) 
    	{
    		copy.frames.add(frames.get(i).copy());
    	}
    	
    	copy.width = width;
    	copy.height = height;
    	copy.currentIndex = currentIndex;    	
    	return copy;
    }

    public final GifFrame getCurrentFrame()
    {
    	// With no frames there is nothing at index 0, so null is returned instead.
    	if (frames.size() == 0)
    		return null;
    	
        GifFrame fm = frames.elementAt(currentIndex);
        return fm;
    }

    public final void advance()
    {
        // Wraps to zero after the last frame. With 3 frames the index goes 0, 1, 2, 0, and with no
        // frames it stays 0.
        if ((currentIndex + 1) < frames.size())
            currentIndex++;
        else
            currentIndex = 0;
    }
}
