package com.ixrilix;

import android.graphics.Bitmap;

/**
 * Decodes GIF87a/89a data into ARGB frames, one per readFrame() call; reading only moves forward,
 * so call nextFrame() between reads.
 */
final class GifDecoder {
    // Reference to the data
    byte[] data;
	// The length of the data
    int dataLength;		
    // The current position in the data
    int dataPos;	

    // Current frame counter
    int frameIndex;
    
    // Overall size of the image
    int width = 0, height = 0;
    
    private float zoom = 1;

    // The delay between two animation images in ms
    private int delayMs = 100;
    
    // The last decoded frame (>= 0)
    private int lastFrameIndex = -1;
    
    // Buffer to read and decode the image
    private int[] blockBuffer = new int[280];		

    // Interlaced images: row step and first row of each pass
    private static final int[] interlaceStep = { 8, 8, 4, 2 };
    private static final int[] interlaceStart = { 0, 4, 2, 1 };
    
    // Transparent image color -1 for none
    private int transparentIndex = -1;
    
    // Color table description
    private int colorTableSize = 0;
    private boolean hasGlobalTable = false;
    
	// Current Global Color table
	private int[] globalColorTable = null;

	// Current frame properties
    private int frameX, frameY;																							
    private int frameWidth = 0, frameHeight = 0;
    
    // Current local table description
    private int localTableSize = 0;
    private boolean hasLocalTable = false, interlaced = false;																	
	
	// Current Local Color table read from image (may be null)
	private int[] localColorTable = null;
	
	private int blockRemaining = 0;	// Nr of Bytes remaining to read in the current block
	private int bitCount  = 0;
	private long bitBuffer = 0;		// Internal buffer of the unused bits read so far
	private boolean endOfData;	// End of data detected;
	private int bufferIndex;	// Current index in the blockBuffer
    
    int lastPixel;									// Needed for Run length encoding
    int runStart;        							// Same
    int runLength;									// Same
    
    public GifDecoder(byte[] data) {
	    this.data = data;
	    this.dataLength = this.data.length;
	    this.dataPos = 0;
	    // The logical screen size is little-endian at bytes 6–9; data shorter than 10 bytes throws
	    // here.
	    width = combineBytes(this.data[6],this.data[7]);
	    height = combineBytes(this.data[8],this.data[9]);
	}
    
    /**
     * Little-endian: combineBytes(0x40, 0x01) = 0x0140 = 320; highByte is used as given, so it
     * must be 0–255 for a non-negative result.
     */
    private static final int combineBytes(int lowByte, int highByte) {
        return (highByte << 8) | unsignedByte((byte)lowByte);
    }
    
    /**
     * Copies the next nrOfBytes as 0–255 values into blockBuffer and advances; a read that would
     * end exactly at dataLength fails and moves nothing, so the last byte is never consumed.
     */
    private boolean readBytes(int nrOfBytes) {
    	// To read a block use blockBuffer
    	if(dataPos + nrOfBytes < dataLength) {
    		for(int i = 0; i < nrOfBytes; i++) {
    			blockBuffer[i] = unsignedByte(data[dataPos + i]);
    		}
    		dataPos += nrOfBytes;
    		return true;
    	} else {
    		return false;
    	}  		
    }       
    
    /**
     * Each entry is 3 RGB bytes made opaque, e.g. 12 34 56 becomes 0xFF123456; on short data it
     * returns false and the old table stays.
     */
    private boolean readColorTable(int size, boolean global) {
        int[] colors = new int[size];
        
        for(int i=0; i<size; i++) {
            if(!readBytes(3))
            	return false;
            colors[i] = 0xFF000000 | blockBuffer[0] << 16 | blockBuffer[1] << 8 | blockBuffer[2];    
        }
        
        if(global)
            globalColorTable = colors;
        else
            localColorTable = colors;  
        
        return true;
    }
    
    /**
     * Maps signed bytes -128..-1 to 128..255, e.g. -1 becomes 255.
     */
    private static final int unsignedByte(int value) {
        if(value < 0)
            return(value + 256);
        else
            return(value);
    }
    
    private static final boolean hasBit(int data, int test) {
        return (data & test) == test;     
    }

    /**
     * Reads one sub-block into blockBuffer and returns its length 1–255, 0 for the terminator, or
     * -1 when data runs out.
     */
    private int readBlockSize() {
        if(readBytes(1)) {
    		int size = blockBuffer[0];
    		
    		if(size == 0)
    			return 0;
    		else {
        		if(readBytes(size))
        		{
        			return size;
        		}
        		else
        			return -1;
    		}
        }
        else 
        	return -1;
    }
              
	/**
	 * At least 16 unread bytes are required; a shorter tail counts as no more frames.
	 */
	public boolean hasMoreFrames() {
		// Check if dataPos is not at end...
		if(dataLength -dataPos >= 16)
			return true;
		else
			return false;
	}
	
	public void nextFrame() {
		frameIndex++;
	}

	/**
	 * Returns null at the trailer, on a malformed or truncated block, or when frameIndex was not
	 * advanced past the last frame returned.
	 */
	public GifFrame readFrame() {
		int targetIndex = frameIndex;
		// Reset per call, so a frame without a graphic control extension gets 100 ms and no
		// transparent color.
		delayMs = 100;
		transparentIndex = -1;

		// The file header and global table are parsed only on the first call.
		if(targetIndex > lastFrameIndex) {
			// Decode the GIF header
			if(lastFrameIndex < 0) {
			    boolean success;
			   
			    // Check header "GIF87a" or "GIF89a"
			    success = readBytes(6) && blockBuffer[0] == 'G' && blockBuffer[1] == 'I' &&
			    		  blockBuffer[2] == 'F' && blockBuffer[3] == '8' &&
			    		  (blockBuffer[4] == '7' || blockBuffer[4] == '9') && blockBuffer[5] == 'a';
			    
			    if(!success)
			        return null;
			    else {
			        // Read logical screen width+height, global color table exists, etc.
			        success = readBytes(7);
			        
			        if(!success)
			            return null;
			        else {
			            // Store global table info and put the table in the next step
			        	colorTableSize =  2 << (blockBuffer[4] & 0x07);
			            hasGlobalTable = hasBit(blockBuffer[4], 0x80);		
			            globalColorTable = null;
			            // Read the GCT if it exists
			            if(!hasGlobalTable || readColorTable(colorTableSize, true)) {
			            	// Blocks follow the description
			            } else {
			            	// The header was wrong
			            	return null;
			            }
			        }
			    }
			}
		} else {
			return null;
		}
		
		// Read the blocks one by one
		while (readBytes(1)) {
		    // ';' is the trailer, '!' an extension and ',' an image descriptor.
		    char blockType = (char)blockBuffer[0];
		    	    
			// This is the last block, end of image
			if (blockType == ';')
			    return null;
			else if (blockType == '!') {
			    // Extension detected
			    boolean success = readBytes(1);
			    
			    if(!success)
			        return null;
			    else if(blockBuffer[0] == 0xF9) {
			        // Graphic Control Extension
			        if(dataPos + 3 < dataLength)
			        	delayMs = combineBytes(unsignedByte(data[dataPos+2]), unsignedByte(data[dataPos+3]))*10;
			        // A broken block is ignored, otherwise the rest of the extension is skipped
			        if(readBlockSize() >= 0) {
			        	// The sub-block is now in blockBuffer: bit 0 of [0] flags transparency and
			        	// [3] is the transparent color index.
			        	if((blockBuffer[0] & 0x1) != 0) {
			        		transparentIndex = blockBuffer[3];	// insert the transparent frame
			        	} else
			        		transparentIndex = -1;
			        	while(readBlockSize() > 0);
					}
				} else {
					// Other extensions are not supported
					// Ignore and go for the next block
					while(readBlockSize() > 0);
				}
			} else if(blockType == ',') {
				// A new frame detected, the start of image
				boolean success;
				
				// Position Data of the frame
				success = readBytes(9);
				
				// The 9 descriptor bytes are left, top, width and height as little-endian 16-bit
				// values, then one packed flags byte.
				if(!success)
				    return null;
				else {
				    // The bitmap positions of the current frame
				    frameX = combineBytes(blockBuffer[0], blockBuffer[1]);
				    frameY = combineBytes(blockBuffer[2], blockBuffer[3]);
				    frameWidth = combineBytes(blockBuffer[4], blockBuffer[5]);
				    frameHeight = combineBytes(blockBuffer[6], blockBuffer[7]);
				    // 0x80 marks a local table, 0x40 interlacing, and the low three bits give its
				    // size as in the header.
				    hasLocalTable = hasBit(blockBuffer[8], 0x80);
				    localTableSize = 2 << (blockBuffer[8] & 7);
				    interlaced = hasBit(blockBuffer[8],0x40);
				    localColorTable = null;
				    
				    // The frame has to lie within the logical screen
				    if((long)frameX + frameWidth > width || (long)frameY + frameHeight > height
				    		|| (long)frameWidth * frameHeight > Integer.MAX_VALUE)
				    	return null;
				    
				    // Read the LCT if it exists
				    if(!hasLocalTable || readColorTable(localTableSize, false)) {
				    	// Blocks follow the description
				    } else {
				    	return null;
				    }
				}
				                                    
				// Decode the LZW image stack here to the buffer stack
				final int localWidth = frameWidth;				// The width of the current Frame
				final int localHeight = frameHeight;			// The frame size
				// LZW codes are at most 12 bits wide, so the table has 4096 entries.
				final int[] prefix = new int[4096];				// Prefix for LZW Decoding
				final int[] suffix = new int[4096];				// Suffix for LZW Decoding
				// Holds the pixels of one decoded string in reverse; a string is shorter than the
				// table size.
				final int[] pixelStack = new int[2*(4096)];		// The intermediate decoded pixel stream
				GifFrame fm;
				
				// Read (1) = LZW Image Data
				if (readBytes(1)) {
				    int pixelStackIndex = 0;
					int LZWCodeSize, LZWMinCodeSize;
					int CC, EOI, newCodes, oldCode, inCode;
					int targetY, pass;				

					// Init the row and pass indices
					targetY = 0;
					pass = 0; oldCode = -1; inCode = -1;
					
					// First element contains the LZW Code size of the image
					LZWMinCodeSize = blockBuffer[0];
					// A minimum above 11 would make the first code wider than 12 bits.
					if(LZWMinCodeSize > 11)
						return null;
					
					// The color table to fill with the image data
					int[] lookup;
					int[] frameBuffer;
					// A frame too large for memory yields null instead of an error.
					try {
						frameBuffer = new int[localWidth*localHeight];
					} catch (OutOfMemoryError e) {
						return null;
					}
					lookup = globalColorTable;
					if(hasLocalTable)
						lookup = localColorTable;
					// With neither a local nor a global table no colors can be mapped.
					if(lookup == null)
						return null;
					
					// Take the transparent index as white out of the table for the transparency
					if(transparentIndex >= 0 && transparentIndex < lookup.length) {
					    // Alpha 0 makes this entry transparent, in a copy: later frames sharing the
					    // global table keep its color.
					    lookup = lookup.clone();
					    lookup[transparentIndex] = 0xFFFFFF;
					}
					
					// Decompose other parameters of the image
					CC = 1 << LZWMinCodeSize;
					// E.g. a minimum of 8 gives clear code 256, end code 257, first free code 258,
					// and codes start at 9 bits.
					EOI = CC + 1;
					LZWCodeSize = LZWMinCodeSize + 1;
					newCodes = CC + 2;
					
					// Prepare values and buffer for the decoding process
					for(int x = 0; x < CC; x++)
						suffix[x] = x;
			        
					// Init buffers and indices for the following block decoding
					bufferIndex = -1;
					endOfData = false;	// The end of the image data is not reached, yet
					bitCount = 0;		// We don't have any bits read
					blockRemaining = 0;	// The number of bytes in the first block
					bitBuffer = 0;
					
					decodeData:
					{
						// Rows are decoded in stream order; targetY places each in the bitmap,
						// which differs for interlaced images.
						for(int row = 0; row < localHeight; row++) {
							int x = 0;
							decodePixels:
							while(x < localWidth) {
								int code;
								// Process the (LZW) Data stream (compression)
							    if(pixelStackIndex == 0) {
								    // New codes are read only after every pending pixel on the
								    // stack is used.
								    while(true) {
								    	// Read the next code out of the data stream
								    	readCode:
								    	{
									        // Codes are packed least significant bit first; each
									        // new byte goes above the bits already buffered.
									        if(bitCount < LZWCodeSize) {
									            // Not enough data in the bitBuffer
									            if(!endOfData) {
									                if(blockRemaining == 0) {
											            // Nothing left in the buffer, read a new block
											            blockRemaining = readBlockSize();
									                    bufferIndex = 0;
									                    
											            // When the sub-blocks end, the leftover bits form
											            // one last code; after that code is -1 and the frame
											            // ends with what was decoded.
											            if(blockRemaining <= 0) {
											                endOfData = true;
													        code = ((int)bitBuffer) & ((1 << LZWCodeSize)-1);
													        bitBuffer >>= LZWCodeSize;
													        bitCount -= LZWCodeSize;
											                break readCode;
											            }
									                }
											        bitBuffer += blockBuffer[bufferIndex] << bitCount;
											        bufferIndex++;
											        bitCount += 8;
											        blockRemaining--;
											        continue;
									            }
									            code = -1;
									        } else {
									            // Enough data in the bitBuffer to read out the current code
									            code = ((int)bitBuffer) & ((1 << LZWCodeSize)-1);
									            bitBuffer >>= LZWCodeSize;
									            bitCount -= LZWCodeSize;
									        }
								    	}
								        
							 		    if(code < 0) {
							    		    // No more data, close the image here
							 		    	fm = new GifFrame(Bitmap.createBitmap(frameBuffer, localWidth, localHeight, Bitmap.Config.ARGB_8888), frameX, frameY, delayMs);
								            break decodeData;
									    } 
									    
									    // Codes above the next free code, and the end code, fall
									    // through and end the frame.
									    if(code <= newCodes && code != EOI) {
									    	// The clear code restarts the table and width; the
									    	// next code has no predecessor.
									    	if(code == CC) {
										        // Reset the compression tables
										        LZWCodeSize = LZWMinCodeSize + 1;
										        newCodes = CC + 2;
							                    oldCode = -1;
										        continue decodePixels;
										    }
										    
										    // The first code after a start or clear is a root and
										    // emits just its own pixel.
										    if(oldCode == -1) {
										        pixelStack[pixelStackIndex] = suffix[code];
										        pixelStackIndex++;
										        oldCode = code;
										        inCode = code;
										        continue decodePixels;
										    }
										    
										    // The string is unwound through prefix[] into
										    // pixelStack; popping later puts the pixels back in
										    // stream order.
										    int blockDecoder;
										    int current;
										    // The code being defined right now: its string is the
										    // previous string plus that string's first pixel.
										    if(code == newCodes) {
										        // Code not yet in the table
										        blockDecoder = pixelStackIndex + 1;
										        pixelStack[pixelStackIndex] = inCode;
										        current = oldCode;
										    } else {
										        blockDecoder = pixelStackIndex;
										        current = code;
										    }
										    
										    // Decode the data into the stack
										    while(current > CC) {
										        pixelStack[blockDecoder] = suffix[current];
										        current = prefix[current];
										        blockDecoder++;
										    }
										    
										    // inCode now holds the first pixel of the string just
										    // decoded.
										    inCode = suffix[current];
										    
										    pixelStackIndex = blockDecoder + 1;				    
										    pixelStack[blockDecoder] = inCode;
										    // A full table takes no new entry: the encoder may go on without a clear
										    // code (deferred clear), and the codes still decode.
										    if(newCodes < 4096) {
										    	// Add a new lookup-table entry
										    	prefix[newCodes] = oldCode;
										    	suffix[newCodes] = inCode;
										    	newCodes++;
										    }
			
										    // Width grows once the next code needs another bit,
										    // e.g. at 512 codes go from 9 to 10 bits, with 12 as
										    // the cap.
										    if(newCodes >= (1<<LZWCodeSize) && newCodes < 4096) {
										        LZWCodeSize++;
										    }
										    break;
									    }
									    
									    // Invalid code or end of information, finish the image
									    fm = new GifFrame(Bitmap.createBitmap(frameBuffer, localWidth, localHeight, Bitmap.Config.ARGB_8888), frameX, frameY, delayMs);
									    break decodeData;
								    }
								} else {
									// Pixels are still pending, so oldCode is kept unchanged when
									// it is stored again below.
									code = oldCode;
								}
								
								// Take the next pixel from the stack
								pixelStackIndex--;
								int pixel = pixelStack[pixelStackIndex];
								
								// A pixel index outside the color table ends the frame.
								if(pixel < 0 || pixel >= lookup.length) {
									// Safety termination for the loop
									fm = new GifFrame(Bitmap.createBitmap(frameBuffer, localWidth, localHeight, Bitmap.Config.ARGB_8888), frameX, frameY, delayMs);
									break decodeData;
								}
								
								// Run length writing of the row
								if(x == 0) {
									// A run of one color covers runStart..runStart+runLength and
									// is written only when the color changes or the row ends.
									runLength = 0;
								    lastPixel = lookup[pixel];
								    runStart = 0;
								    // In a frame one pixel wide this is the last column too.
								    if(localWidth == 1)
								    	frameBuffer[targetY] = lastPixel;
								} else if(lastPixel != lookup[pixel]) {
							        for(int xxx = runStart; xxx <= runStart + runLength; xxx++) {
							            frameBuffer[localWidth*targetY+xxx] = lastPixel;
							        }
							        runLength = 0;
							        lastPixel = lookup[pixel];
							        runStart = x;
							        
							        // A color change at the last column is written at once, since
							        // no later pixel would flush it.
							        if(x == localWidth - 1) {
							            // write last single color cell
							            frameBuffer[localWidth*targetY+x] = lookup[pixel];
							        }
							    } else {
							        runLength++;
							        if(x == localWidth - 1) {
							            // write last color cells in block
							            for(int xxx = runStart; xxx <= runStart + runLength; xxx++) {
							                frameBuffer[localWidth*targetY+xxx] = lastPixel;
							            }
							        }
							    }
								x++;
								oldCode = code;
							}
									
							// Interlaced rows come in four passes: every 8th from 0, every 8th
							// from 4, every 4th from 2, every 2nd from 1.
							if(interlaced) {
							    // Process the Interlaced Image
								targetY += interlaceStep[pass];
								while (targetY >= localHeight) {
								    pass++;
		
								    if(pass > 3) {
								        // All 4 passes are processed
								        fm = new GifFrame(Bitmap.createBitmap(frameBuffer, localWidth, localHeight, Bitmap.Config.ARGB_8888), frameX, frameY, delayMs);
								        break decodeData;
								    }
								    targetY = interlaceStart[pass];
								}
							} else {
							    // Process the Non-Interlaced image
								targetY++;        					    
							} 
						}
						
						// -------------- Image is here complete ---------------------
						fm = new GifFrame(Bitmap.createBitmap(frameBuffer, localWidth, localHeight, Bitmap.Config.ARGB_8888), frameX, frameY, delayMs);
					}
					// What is left of the image data (an end code in a later sub-block, say) is
					// skipped up to its terminator, so that it is not read as blocks.
					if(!endOfData)
						while(readBlockSize() > 0);
				} else {
				    // Data couldn't be read
					fm = null;
				}
				
				// Counts every image block, including one whose data could not be read.
				lastFrameIndex++;	// The index for the frame number
				
				if(lastFrameIndex >= targetIndex)
					return fm;
			}
			// Any other byte is skipped
		}
		
		return null;
	}
	
	/**
	 * readFrame must not be called after this.
	 */
	public void release() {
		data = null;
		blockBuffer = null;
        globalColorTable = null;
        localColorTable = null;
	}
}
