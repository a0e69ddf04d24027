/*
 * Declares a single callback, onOpened, that takes no arguments and returns nothing.
 */
package com.cc.views;

public interface HandleOpenCallback {
  void onOpened();
}
