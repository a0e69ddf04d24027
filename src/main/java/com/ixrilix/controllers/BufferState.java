package com.ixrilix.controllers;

/**
 * Holds a text buffer and a completion flag. The flag starts false and can only be set to true.
 */
final class BufferState {
  final BaseController controller;
  BufferState(BaseController controller_) {
    controller = controller_;
    buffer = new StringBuffer();
    done = false;
  }
  
  public final StringBuffer getBuffer() {
    return buffer;
  }
  
  /**
   * Replaces the buffer object itself, so references returned earlier by getBuffer no longer see
   * changes.
   */
  public final void setBuffer(StringBuffer buffer_){
    buffer = buffer_;
  }
  
  public final boolean isDone() {
    return done;
  }
  
  public final void markDone() {
    done = true;
  }
  
  /**
   * 缓存区
   */
  private StringBuffer buffer;
  /**
   * 标识是否完成
   */
  private boolean done;
}
