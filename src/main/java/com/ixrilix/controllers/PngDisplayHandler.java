package com.ixrilix.controllers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ixrilix.TaskCallback;
import com.cc.views.CountdownStarter;
import com.cc.views.GifImageView;

/**
 * Shows a decoded bitmap. Message 17 signals success, and message 18 is sent when the bitmap is
 * null.
 */
final class PngDisplayHandler implements TaskCallback {

  PngDisplayHandler(FullScreenAdController controller_, View gifImageView_, CountdownStarter countdownStarter_) {
    controller = controller_;
    gifImageView = gifImageView_;
    countdownStarter = countdownStarter_;
  }
  
  @Override
  public final void onResult(Object bitmap) {
    if (bitmap != null) {
      GifImageView v = (GifImageView) gifImageView;
      // Stops any running animation before the view's content is replaced.
      v.stop();
      v.setScaleType(ImageView.ScaleType.FIT_CENTER);
      v.setBitmap((Bitmap) bitmap);
      // The countdown is optional and starts only after the image is set.
      if (countdownStarter != null)
        countdownStarter.start();
      controller.sendMessage(17, "Displayd FullScreen Ad");
    } else
      controller.sendMessage(18, "PNG AdMaterial is null");
  }
  
  final FullScreenAdController controller;
  private final View gifImageView;
  private final CountdownStarter countdownStarter;
}
