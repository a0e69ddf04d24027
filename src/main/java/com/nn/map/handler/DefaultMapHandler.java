package com.nn.map.handler;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the map link (a maps URL or a geo: URI) in whatever app views it.
 */
public class DefaultMapHandler implements MapHandler {
  public boolean execute(final Context context, final String mapLoc) {
    try {
      final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapLoc));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      return false;
    }
  }
}
