/*
 * Single-method contract: given a Context and a map location string, return a boolean.
 */
package com.nn.map.handler;

import android.content.Context;

public interface MapHandler {

  public boolean execute(final Context context, final String mapLoc);

}
