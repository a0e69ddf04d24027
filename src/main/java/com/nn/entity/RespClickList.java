/*
 * Serializable holder for a list of RespClick entries.
 */
package com.nn.entity;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class RespClickList implements Serializable {

	private static final long serialVersionUID = 3887859748700692751L;

private List<RespClick> respClicks 
  = new LinkedList<RespClick>();
 

 public RespClickList(List<RespClick> respClicks) {
  super();
  // Replaces the LinkedList from the field initializer with the caller's list reference, so
  // changes made through either are seen by both.
  this.respClicks = respClicks;
 }

 public void setRespClicks(List<RespClick> respClicks) {
  this.respClicks = respClicks;
 }

 public List<RespClick> getRespClicks() {
  return respClicks;
 }

}
