/*
 * Declares an empty marker interface with no methods or behaviour.
 */
package com.cc.views;

public interface AdMarker {
}
