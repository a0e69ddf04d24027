/*
 * Each kind of click has a track constant and, for all but the full-screen close, a matching Thd
 * constant. EIdle comes last.
 */
package com.ixrilix;

/**
 * States of a controller's click-track thread.
 */
public enum ClickStatus {
	ESendClkTrack, ESendThdClkTrack, ESendBtnClkTrack, ESendBtnThdClkTrack, ESendShrinkFSClkTrack,
	ESendShrinkFSThdClkTrack, ESendVideoClkTrack, ESendVideoThdClkTrack, ESendVideoCloseClkTrack,
	ESendVideoCloseThdClkTrack, ESendFullScreenClkTrack, ESendFullScreenClkThdTrack, ESendFullScreenCloseTrack,
	EIdle
}
