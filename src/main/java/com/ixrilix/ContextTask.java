package com.ixrilix;

import android.content.Context;

/**
 * Loads the configuration off the calling thread and returns it as the task result.
 */
final class ContextTask implements BackgroundTask { 
  ContextTask(Context context) {
    this.context = context;
  }
  @Override
  public final Object execute() {
    ConfigLoader loader = new ConfigLoader();
    return loader.fetchConfig(context);
  }
  private final Context context;
}
