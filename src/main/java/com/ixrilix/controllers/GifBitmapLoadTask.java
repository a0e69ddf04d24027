package com.ixrilix.controllers;

import android.graphics.Bitmap;

import com.ixrilix.BackgroundTask;
import com.ixrilix.HttpUtil;
import com.ixrilix.Utils;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * A null dir downloads the image from imgMaterial's URL. Otherwise it reads the file at dir.
 */
final class GifBitmapLoadTask implements BackgroundTask {  
  GifBitmapLoadTask(FullScreenAdController controller_, String dir_) {
    controller = controller_;
    dir = dir_;
  }
 
  @Override
  public final Object execute() {
    Bitmap bitmap = null;
    InputStream inputStream = null;
    try {
      if (dir == null)
        inputStream = HttpUtil.fetchStream(controller.imgMaterial.getBuffer().toString());
      else
        inputStream = new FileInputStream(dir);
      bitmap = Utils.convertStreamToBitmap(inputStream);
    } catch (Exception e) {
      controller.sendMessage(18, "Gif AdMaterial is null");
    } finally {
      // Runs on every path, including when opening the stream failed and inputStream is still
      // null.
      Utils.closeStream(inputStream);
    }
    return bitmap;
  }

  final FullScreenAdController controller;
  private final String dir;
}
