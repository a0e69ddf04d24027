package com.gg;

/**
 * The app that hosts the ad views.
 */
public interface AdHost {
}
