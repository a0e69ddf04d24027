package com.ixrilix.controllers;

import com.ixrilix.AnimatedImage;
import com.ixrilix.BackgroundTask;
import com.ixrilix.HttpUtil;
import com.ixrilix.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Buffers the whole GIF in memory before decoding, because decode takes a complete byte array.
 */
final class GifDataLoadTask implements BackgroundTask {  
  GifDataLoadTask(FullScreenAdController controller_, String dir_) {
    controller = controller_;
    dir = dir_;
  }
  
  @Override
  public final Object execute() {
    AnimatedImage decoder = null;
    InputStream inputStream = null;
    ByteArrayOutputStream cachedOutputStream = null;
    try {
      if (dir == null) {
        inputStream = HttpUtil.fetchStream(controller.imgMaterial.getBuffer().toString());
      } else {
        inputStream = new FileInputStream(dir);
      }
      cachedOutputStream = new ByteArrayOutputStream();
      int temp;
      // Reads one byte per call, so large files make many read calls.
      while ((temp = inputStream.read()) != -1) {
        cachedOutputStream.write(temp);
      }
      byte[] dataArray = cachedOutputStream.toByteArray();
      // An empty stream skips decoding, and the task returns null.
      if ((dataArray != null) && (dataArray.length > 0)) {
        decoder = AnimatedImage.decode(dataArray);
      }
    } catch (Exception e) {
      controller.sendMessage(18, "Gif AdMaterial is null");
    } finally {
      Utils.closeStream(inputStream);
      Utils.closeStream(cachedOutputStream);   
    } 
    return decoder;
  }

  final FullScreenAdController controller;
  private final String dir;
}
