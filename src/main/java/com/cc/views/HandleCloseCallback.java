/*
 * Declares a single callback, onClosed, that takes no arguments and returns nothing.
 */
package com.cc.views;

public interface HandleCloseCallback {
  void onClosed();
}
