/*
 * Declares a single start hook that implementations use to begin a countdown.
 */
package com.cc.views;

public interface CountdownStarter {

  /**
   * Starts countdown.
   */
  void start();
}
