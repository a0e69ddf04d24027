/*
 * Covers fetching the ad and its image material, refreshing it, and sending impression tracks for
 * the banner, shrunk full-screen, video start and end, and full-screen views. EIdle comes last.
 */
package com.ixrilix;

/**
 * States of a controller's receive thread.
 */
public enum RecvAdStatus {
	EReceiveAd, EGetShrinkFSImgMaterial, EGetImgMaterial, ESendImpTrack, ESendThdImpTrack, ERefreshAd,
	ESendShrinkFSImpTrack, ESendShrinkFSThdImpTrack, ESendVideoStartedImpTrack, ESendVideoStartedThdImpTrack,
	ESendVideoEndedImpTrack, ESendVideoEndedThdImpTrack, ESendFullScreenStartedTrack, ESendFullScreenImpTrack,
	ESendFullScreenThdImpTrack, ESendFullScreenEndedTrack, EIdle
}
