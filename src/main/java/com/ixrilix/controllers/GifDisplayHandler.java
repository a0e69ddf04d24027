package com.ixrilix.controllers;

import android.view.View;
import android.widget.ImageView;

import com.ixrilix.AnimatedImage;
import com.ixrilix.TaskCallback;
import com.cc.views.CountdownStarter;
import com.cc.views.GifImageView;

/**
 * Shows a decoded animation. Message 17 signals success, and message 18 is sent when the decoder
 * is null.
 */
final class GifDisplayHandler implements TaskCallback {  
  GifDisplayHandler(FullScreenAdController controller_, View gifImageView_, CountdownStarter countdownStarter_) {
    controller = controller_;
    gifImageView = gifImageView_;
    countdownStarter = countdownStarter_;
  }

  @Override
  public final void onResult(Object gifDecoder) {
    if (gifDecoder != null) {
      GifImageView v = (GifImageView) gifImageView;
      // Stops any running animation before a new decoder is set.
      v.stop();
      v.setScaleType(ImageView.ScaleType.FIT_CENTER);
      v.setGifDecoder((AnimatedImage) gifDecoder);
      // The countdown is optional and starts only after the decoder is set.
      if (countdownStarter != null)
        countdownStarter.start();
      controller.sendMessage(17, "Displayd FullScreen Ad");
    } else
      controller.sendMessage(18, "Gif AdMaterial is null");
  }
  
  final FullScreenAdController controller;
  private final View gifImageView;
  private final CountdownStarter countdownStarter;
}
