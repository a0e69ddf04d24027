/*
 * Runs the video-ad lifecycle from one shared controller. A receive loop fetches ad info from the
 * ad server and keeps the video url in a BufferState. It starts a background download when no
 * cached file is known, then steps through states that send start and end reports and their
 * third-party track urls. A separate click loop sends third-party click tracks, then the close
 * report and the close tracks. Player callbacks post handler messages or switch these loop states,
 * and a url-to-file map saved in a private file lets showVideoAd play a cached copy instead of the
 * remote url.
 */
package com.ixrilix.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.ixrilix.AdBootstrap;
import com.ixrilix.AdConstants;
import com.ixrilix.AdEngine;
import com.ixrilix.AdManager;
import com.ixrilix.AdVideoFinishListener;
import com.ixrilix.ClickStatus;
import com.ixrilix.HttpUtil;
import com.ixrilix.LogUtil;
import com.ixrilix.RecvAdStatus;
import com.ixrilix.Utils;
import com.cc.views.AdVideoPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

public class VideoAdController extends BaseController {

	/**
	 * Checked only in dispatchVideoFinish; while it is null, no finish task is launched.
	 */
	AdVideoFinishListener finishListener;

	/**
	 * Stays null until getOrCreateInstance first runs, so getInstance can return null. Later calls
	 * ignore their Context.
	 */
	private static VideoAdController instance = null;
	
	/**
	 * Its buffer holds the current video url. Once markDone is called, showVideoAd no longer
	 * offers that video and the EReceiveAd state is free to fetch a new one.
	 */
	private BufferState videoCache;
	/**
	 * Seconds that ERefreshAd sleeps: 1 after a successful receive and 30 after message 16. A
	 * failed fetch is therefore retried after 30 * 1000 ms.
	 */
	private int retryDelay = 1;
	
	/**
	 * These three lists are filled by Utils.splitTrackUrl after each receive. They are drained
	 * from the tail, one url per loop pass.
	 */
	private LinkedList<String> videoStartedTracks = new LinkedList<String>();
	private LinkedList<String> videoEndedTracks = new LinkedList<String>();
	private LinkedList<String> videoClosedTracks = new LinkedList<String>();
	
	/**
	 * Maps a video url to the absolute path of its cached file. Entries come from the saved list
	 * file and from message 6, and deleteUnusedVideoFiles keeps only the files named here.
	 */
	private HashMap<String, String> localVideoMap = new HashMap<String, String>();
	/**
	 * Holds caller args keyed by a random UUID until dispatchVideoFinish takes them.
	 */
	private HashMap<String, Object> pendingArgs = new HashMap<String, Object>();
	
	/**
	 * When false, the ERefreshAd state calls stop() before its sleep.
	 */
	private boolean autoRefresh = false;

	private VideoAdController(Context c) {
		super(c);
	}
	
	public static VideoAdController getInstance() {
		return instance;
	}
	
	public static VideoAdController getOrCreateInstance(Context c) {
		if (instance == null) {
			instance = new VideoAdController(c);
		}
		
		return instance;
	}
	
	/**
	 * Deletes every file in the video directory whose absolute path is not a value in
	 * localVideoMap. It must run only after the map is loaded, or valid cached files would be
	 * removed. loadLocalVideoList calls it from its finally block, so it also runs after a failed
	 * load, against whatever the map then holds.
	 */
	private void deleteUnusedVideoFiles() {
		File video_dir = new File(AdConstants.videoDir);
		if (video_dir.exists()) {
			File[] files = video_dir.listFiles();
			for (File f : files) {
				if (!localVideoMap.containsValue(f.getAbsolutePath())) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Takes the arg stored under arg_name and removes it, using null when none was stored. Only if
	 * a finish listener is set does it launch VideoSleepTask with a VideoFinishHandler that
	 * carries the context and the arg. The arg is dropped from pendingArgs either way.
	 */
	public final void dispatchVideoFinish(Context context, String arg_name) {
    	Object arg = null;
    	if (pendingArgs.containsKey(arg_name)) {
    		arg = pendingArgs.get(arg_name);
    		pendingArgs.remove(arg_name);
    	}
    	
    	if (finishListener != null) {
			AdBootstrap.launch(new VideoSleepTask(this), new VideoFinishHandler(this, context, arg));
    	}
    }
    
	public final void setFinishListener(AdVideoFinishListener listener) {
    	finishListener = listener;
    }
	
	/**
	 * Playback uses the cached file path when videoCache holds a non-empty url that is not done
	 * and the mapped file still exists; otherwise it streams the url itself. Example: url U maps
	 * to /v/a.mp4, but that file has been deleted, so U is played.
	 */
	public final void showVideoAd(Object arg) {
    	String video_addr = "";
    	
    	if (videoCache != null && videoCache.getBuffer().length() > 0 && !videoCache.isDone()) {
    		String key = videoCache.getBuffer().toString();
    		if (localVideoMap.containsKey(key)) {
    			video_addr = localVideoMap.get(key);
    			File file = new File(video_addr);
    			if (!file.exists()) {
    				video_addr = videoCache.getBuffer().toString();
    			}
    		} else {
    			video_addr = videoCache.getBuffer().toString();
    		}
    	}
    	
    	// A name is made even when arg is null. dispatchVideoFinish then finds no entry and passes
    	// null on.
    	String argName = UUID.randomUUID().toString();
    	if (arg != null) {
    		pendingArgs.put(argName, arg);
    	}
    	
    	// With no usable address, the finish path runs at once instead of opening the player.
    	if (video_addr == null || video_addr.length() == 0) {
			dispatchVideoFinish(mContext, argName);
        } else {
            mRefreshAd = true;
            mHasAd = true;

            Intent intent = new Intent();
            // Android requires this flag to start an activity from a Context that is not an
            // Activity, which mContext may be.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ADUrl", video_addr);
            intent.putExtra("ArgName", argName);
            intent.setClass(mContext, AdVideoPlayerActivity.class);

            mContext.startActivity(intent);
        }
    }
	
	/**
	 * Stores the flag that ERefreshAd reads, then calls start().
	 */
	public final void setAutoRefresh(boolean autoflag) {
		autoRefresh = autoflag;
		start();
	}
	
	/**
	 * Message 7 makes handleMessage call onPlayVideoAd. The state change makes the receive loop
	 * send the started report next.
	 */
	public final void onDisplayAd() {
		logger.writeLog(Utils.concatString("++ onDisplayAd, mAdModel = ", mAdModel));
	
		sendMessage(7, "PlayVideo");
		
        setRecvAdStatus(RecvAdStatus.ESendVideoStartedImpTrack);
		
		logger.writeLog("-- onDisplayAd");
	}
	
	public final void onPlayVideoFailed() {
		sendMessage(8, "FailedToPlayVideo");
	}
	
	/**
	 * Message 9 moves the receive loop to ESendVideoEndedImpTrack inside handleMessage.
	 */
	public final void onVideoPlayEnded() {
		sendMessage(9, "VideoPlayEnded");
	}
	
	/**
	 * Only switches the click loop; runClkTrackJob then sends the close report and afterwards the
	 * close third-party tracks.
	 */
	public final void onClosedVideo() {
		logger.writeLog("++ onClosedVideo");
		
		setClkTrackStatus(ClickStatus.ESendVideoCloseClkTrack);
		
		logger.writeLog("-- onClosedVideo");
	}
	
	/**
	 * The browser is opened before the click loop is switched to send third-party click tracks.
	 */
	public final void onVideoClick() {
		logger.writeLog("++ onVideoClick");
		
		logger.writeLog(Utils.concatString("++ open ", mAdClickUrl, " with browser"));

		AdEngine.getAdEngine().openBrowser(mAdClickUrl.toString());
		
		logger.writeLog("-- open browser");

        setClkTrackStatus(ClickStatus.ESendVideoThdClkTrack);
        
		logger.writeLog("-- onVideoClick");
	}

	/**
	 * Each case serves a code given to sendMessage, and the result is always true. Afterwards
	 * removeMessages drops queued messages with the same code, so a burst of one code is handled
	 * once.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean flag = true;

		switch (msg.what) {
		case 3:
			setRecvAdStatus(RecvAdStatus.ERefreshAd);

			break;
		case 20:
			if (mAdListener != null) {
				try {
					mAdListener.onReceiveVideoAd();
				} catch (Exception e) {
					logger.writeLog(e.toString());
				}
			}
			
			break;
		case 7:
			if (mAdListener != null) {
				try {
					mAdListener.onPlayVideoAd();
				} catch (Exception e) {
					logger.writeLog(e.toString());
				}
			}
				
			break;
		case 16:
			if (mAdListener != null) {
				try {
					mAdListener.onFailedToReceiveVideoAd();
				} catch (Exception e) {
					logger.writeLog(e.toString());
				}
			}
			
			// A failed receive waits 30 seconds before the next try.
			retryDelay = 30;
			
			setRecvAdStatus(RecvAdStatus.ERefreshAd);

			break;
		case 8:
			if (mAdListener != null) {
				try {
					mAdListener.onFailedToPlayVideoAd();
				} catch (Exception e) {
					logger.writeLog(e.toString());
				}
			}
			
			mHasAd = false;
			// Marking the failing video done stops showVideoAd from offering it again and lets the
			// receive loop fetch another.
			videoCache.markDone();
			
			setRecvAdStatus(RecvAdStatus.ERefreshAd);

			break;
		case 9:
				setRecvAdStatus(RecvAdStatus.ESendVideoEndedImpTrack);
			
			break;
		case 6:
			// obj is {video url, cached file path}. The first mapping for a url is kept, and the
			// file is rewritten only when the map changes.
			String[] arr = (String[])msg.obj;
			if (!localVideoMap.containsKey(arr[0])) {
				localVideoMap.put(arr[0], arr[1]); // key is the video url, value is the path of the cached video file
				saveLocalVideoList();
			}
			break;
		default:
			break;
		}

		if(msg != null) {
			mMsgHandler.removeMessages(msg.what);
		}
		
		return flag;
	}

	@Override
	protected String readFcParams() {
		// writeFcParams uses the same file name, so both must change together.
		return readFcParams("ixrilixVideoFC.fc");
	}

	@Override
	protected void resetAdserverInfo() {
		super.resetAdserverInfo();

		// videoClosedTracks is not cleared here, unlike the started and ended lists.
		videoStartedTracks.clear();
		videoEndedTracks.clear();
	}

	@Override
	public void runClkTrackJob(ClkTrackThread clkTrackThread) {
		// Loops until mStop or clkTrackThread.running is true. Every pass sleeps 50 ms, so in
		// EIdle it just polls.
		while (!mStop && !clkTrackThread.running) {
            switch (mClickStatus) {
			case ESendVideoThdClkTrack:
				// Going to EIdle first means that, when the list is empty, nothing re-arms this
				// state and the chain stops. Example: for list [a, b], pass 1 sends b, pass 2
				// sends a, and pass 3 sees size 0 and stays EIdle.
				setClkTrackStatus(ClickStatus.EIdle);
				
				int size = mThdClkTrackList.size();
				
				logger.writeLog(Utils.concatString("++ onSendVideoThdClkTrack, Size of list is ", size));
				
				if (size > 0) {
					String url = null;
					
					try {
						url = mThdClkTrackList.get(size - 1);
						mThdClkTrackList.removeLast();
						
						mHttpEngine.checkUrl(url);
						
						logger.writeLog(Utils.concatString("send VideoThdClkTrack to ", url));
					} catch (Exception e) {
						String err_msg = Utils.concatString("Failed to onSendVideoThdClkTrack, err = ", e.toString());
						logger.writeLog(err_msg);
                        Log.e("VideoSdkError", err_msg);
					} finally {
						// Re-arms the same state even after a failed send, so the next url is
						// tried on the next pass.
						setClkTrackStatus(ClickStatus.ESendVideoThdClkTrack);
						
						logger.writeLog("-- onSendVideoThdClkTrack");
					}
				}
				break;
			case ESendVideoCloseClkTrack:
				logger.writeLog("++ onSendVideoCloseClkTrack");
				
				setClkTrackStatus(ClickStatus.EIdle);
				
				String closeReportUrl = null;
                String recordPrefix = "开始发送视频关闭消息-->209";
				try {
					// The report url is mReportBaseUrl, code 209, ",0,0,0" and setupMaParams. The
					// finally block moves on to the close tracks even when sending fails.
					closeReportUrl = Utils.concatString(mReportBaseUrl.toString(),
                            "209",
                            ",0,0,0",
                            setupMaParams());
					
					mHttpEngine.checkUrl(closeReportUrl);
					LogUtil.addLog(recordPrefix);
					
					logger.writeLog(Utils.concatString("send VideoCloseClkTrack to ", closeReportUrl));
				} catch (Exception e) {
					String err_msg = Utils.concatString("Exceptions in onSendVideoCloseClkTrack, err = ", e.toString());
					logger.writeLog(err_msg);
                    Log.e("VideoSdkError", err_msg);
				} finally {
					setClkTrackStatus(ClickStatus.ESendVideoCloseThdClkTrack);
					
					logger.writeLog("-- onSendVideoCloseClkTrack");
				}
				break;
			case ESendVideoCloseThdClkTrack:
				// Uses the same tail-first drain as the click tracks. An empty list instead posts
				// message 3, which sets ERefreshAd on the receive loop.
				setClkTrackStatus(ClickStatus.EIdle);
				
				int closed_size = videoClosedTracks.size();
				
				logger.writeLog(Utils.concatString("++ onSendVideoCloseThdClkTrack, Size of list is ", closed_size));
				
				if (closed_size > 0) {
					String url_closed_thd = null;
					
					try {
						url_closed_thd = videoClosedTracks.get(closed_size - 1);
						videoClosedTracks.removeLast();
						
						mHttpEngine.checkUrl(url_closed_thd);
						
						logger.writeLog(Utils.concatString("send VideoCloseThdClkTrack to ", url_closed_thd));
					} catch (Exception e) {
						String err_msg = Utils.concatString("Failed to SendVideoCloseThdClkTrack, err = ", e.toString());
						logger.writeLog(err_msg);
                        Log.e("VideoSdkError", err_msg);
					} finally {
						setClkTrackStatus(ClickStatus.ESendVideoCloseThdClkTrack);
						
						logger.writeLog("-- onSendVideoCloseThdClkTrack");
					}
	    		} else {
	    			sendMessage(3, "RefreshAd");
				}
				
				// closed_size was read before the send, so markDone runs only on the pass that
				// finds the list already empty, after every close track has gone out.
				if (closed_size == 0) {
					videoCache.markDone();
				}

				break;
			}

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }

		}
	}

	@Override
	public void runRecvAdThreadJob(RecvAdThread recvAdThread) {
		while (!mStop && !recvAdThread.running) {
            switch (mRunState) {
			case EReceiveAd:
				// While an unconsumed video url is held, this state does nothing and keeps
				// polling. A new ad is fetched only once the current one is marked done.
				if (videoCache != null && !videoCache.isDone() && videoCache.getBuffer().length() > 0) {
					break;
				}

				logger.writeLog("++ onReceiveAd");
				
				// Going to EIdle means the fetch runs once; each outcome below sets the next
				// state.
				setRecvAdStatus(RecvAdStatus.EIdle);
			
				InputStream is = null;
				String msg = "";
				try {
					String url = "http://ads.example/a.htm";
					String temp = null;
					
					// In debug mode, the body from setupAdserverUrlFromConfig is posted to
					// AdConstants.serverUrl. If that body is null no request is made, and is stays
					// null when passed on.
					if (AdManager.getDebugMode()) {
						temp = setupAdserverUrlFromConfig();
						if (temp != null) {
							logger.writeLog(Utils.concatString("AdserverUrl:", temp));
							
							is = mHttpEngine.postRequest(AdConstants.serverUrl, temp);
						}
					} else {
						temp = setupAdserverUrl();
						logger.writeLog(Utils.concatString("AdserverUrl:", temp));

						is = mHttpEngine.postRequest(url, temp);

					}

					readAdserverInfoJson(is);
					
					// An empty mVideoAddr after parsing counts as no ad.
					if (mVideoAddr.length() > 0) {
						videoCache = new BufferState(this);
		                videoCache.setBuffer(mVideoAddr);
		                
		                // The map is loaded before the check below, so a download starts only for
		                // urls not already cached, and only when Utils.isWifiOrNotRoaming3G allows
		                // it.
		                loadLocalVideoList();
		                
		                if (!localVideoMap.containsKey(mVideoAddr.toString())
		                		&& Utils.isWifiOrNotRoaming3G(mContext)) {
		                	new VideoDownloadThread(this,
									videoCache.getBuffer().toString()).start();
		                }
		                
		                // Message 20 leads to onReceiveVideoAd on the listener.
		                sendMessage(20, "ReceivedVideo");
		                
		                Utils.splitTrackUrl(mThdClkTrack.toString(), mThdClkTrackList);
				  		Utils.splitTrackUrl(mVideoStartedTrack.toString(), videoStartedTracks);
				  		Utils.splitTrackUrl(mVideoEndedTrack.toString(), videoEndedTracks);
				  		Utils.splitTrackUrl(mVideoClosedTrack.toString(), videoClosedTracks);
				  		
				  		// A successful receive resets the refresh wait to one second.
				  		retryDelay = 1;
					} else {
						// msg is still empty here. Message 16 also sets retryDelay to 30 and
						// ERefreshAd when it is handled.
						sendMessage(16, msg);
						
		    			setRecvAdStatus(RecvAdStatus.ERefreshAd);
					}
				} catch (Exception e) {
					msg = Utils.concatString("Exceptions in onReceiveAd, err = ", e.toString());
		            // The exception path sends only message 16, so the state stays EIdle until
		            // that message is handled.
		            sendMessage(16, msg);
		            logger.writeLog(msg);
                    Log.e("VideoSdkError", msg);
		         } finally {
		        	// Runs on every path, including when is is null.
		        	mHttpEngine.closeStream(is);
		        	
		        	logger.writeLog("-- onReceiveAd");
		    	 }
			
			break;
			
			case ERefreshAd:
				// stop() is called before the sleep, but the state still becomes EReceiveAd
				// afterwards. The loop checks mStop on its next pass.
				if (!autoRefresh) stop();
				
				logger.writeLog("++ onRefreshAd");
				
				try {
					// Example: retryDelay 30 gives a 30000 ms sleep. An interrupt ends the sleep
					// early, but the finally block still sets EReceiveAd.
					Thread.sleep(retryDelay * 1000);
				} catch (InterruptedException e) {
				} finally {
						setRecvAdStatus(RecvAdStatus.EReceiveAd);
				}
				
				logger.writeLog("-- onRefreshAd");
				
				break;
			case ESendVideoStartedImpTrack:
				logger.writeLog("++ onSendVideoStartedImpTrack");
				
				String startedReportUrl = null;
                String record = "开始发送视频开始消息-->207";
				try {
					// Code 207 is sent, with tm formatted as yyyyMMddHHmmss (14 digits). The
					// finally block moves on to the started third-party tracks even if the send
					// fails.
					startedReportUrl = Utils.concatString(mReportBaseUrl.toString(),
                            "207",
                            ",0,0,0",
							setupMaParams(),
							"&tm=", Utils.getNowTime("yyyyMMddHHmmss"));
					
					mHttpEngine.checkUrl(startedReportUrl);
					LogUtil.addLog(record);
					
					logger.writeLog(Utils.concatString("send VideoStartedImpTrack to ", startedReportUrl));
				} catch (Exception e) {
					String err_msg = Utils.concatString("Exceptions in onSendVideoStartedImpTrack, err = ", e.toString());
					logger.writeLog(err_msg);
                    Log.e("VideoSdkError", err_msg);
				} finally {
					setRecvAdStatus(RecvAdStatus.ESendVideoStartedThdImpTrack);
					
					logger.writeLog("-- onSendVideoStartedImpTrack");
				}
				break;
			case ESendVideoStartedThdImpTrack:
				// Uses the same tail-first drain. Unlike the ended and close lists, an empty list
				// here neither refreshes nor marks the video done, so the state just stays EIdle.
				setRecvAdStatus(RecvAdStatus.EIdle);
				
				int started_size = videoStartedTracks.size();
				
				logger.writeLog(Utils.concatString("++ onSendVideoStartedThdImpTrack, Size of list is ", started_size));
				
				if (started_size > 0) {
					String url_started_thd = null;
					
					try {
						url_started_thd = videoStartedTracks.get(started_size - 1);
						videoStartedTracks.removeLast();
						
						mHttpEngine.checkUrl(url_started_thd);
						
						logger.writeLog(Utils.concatString("send VideoStartedThdImpTrack to ", url_started_thd));
					} catch (Exception e) {
						String err_msg = Utils.concatString("Failed to onSendVideoStartedThdImpTrack, err = ", e.toString());
						logger.writeLog(err_msg);
                        Log.e("VideoSdkError", err_msg);
					} finally {
						setRecvAdStatus(RecvAdStatus.ESendVideoStartedThdImpTrack);
					}

				}
				
				logger.writeLog("-- onSendVideoStartedThdImpTrack");

				break;
			case ESendVideoEndedImpTrack:
				logger.writeLog("++ onSendVideoEndedImpTrack");
				
				String endedReportUrl = null;
                String endedRecord = "开始发送视频结束消息-->208";
				try {
					// Code 208 is sent, with the same timestamp format as the started report. The
					// ended third-party tracks follow.
					endedReportUrl = Utils.concatString(mReportBaseUrl.toString(),
                            "208",
                            ",0,0,0",
							setupMaParams(),
							"&tm=", Utils.getNowTime("yyyyMMddHHmmss"));
					
					mHttpEngine.checkUrl(endedReportUrl);
					LogUtil.addLog(endedRecord);
					
					logger.writeLog(Utils.concatString("send VideoEndedImpTrack to ", endedReportUrl));
				} catch (Exception e) {
					String err_msg = Utils.concatString("Exceptions in onSendVideoEndedImpTrack, err = ", e.toString());
					logger.writeLog(err_msg);
                    Log.e("VideoSdkError", err_msg);
				} finally {
					setRecvAdStatus(RecvAdStatus.ESendVideoEndedThdImpTrack);
					
					logger.writeLog("-- onSendVideoEndedImpTrack");
				}
				break;
			case ESendVideoEndedThdImpTrack:
				setRecvAdStatus(RecvAdStatus.EIdle);
				
				int ended_size = videoEndedTracks.size();
				
				logger.writeLog(Utils.concatString("++ onSendVideoEndedThdImpTrack, Size of list is ", ended_size));
				
				if (ended_size > 0) {
					String url_ended_thd = null;
					
					try {
						url_ended_thd = videoEndedTracks.get(ended_size - 1);
						videoEndedTracks.removeLast();
						
						mHttpEngine.checkUrl(url_ended_thd);
						
						logger.writeLog(Utils.concatString("send VideoEndedThdImpTrack to ", url_ended_thd));
					} catch (Exception e) {
						String err_msg = Utils.concatString("Failed to onSendVideoEndedThdImpTrack, err = ", e.toString());
						logger.writeLog(err_msg);
                        Log.e("VideoSdkError", err_msg);
					} finally {
						setRecvAdStatus(RecvAdStatus.ESendVideoEndedThdImpTrack);
					}
	    		} else {
	    			sendMessage(3, "RefreshAd");
				}
				
				// Only the pass that finds the list already empty marks the video done, and it
				// also posts message 3 to refresh.
				if (ended_size == 0) {
					videoCache.markDone();
				}
				
				logger.writeLog("-- onSendVideoEndedThdImpTrack");

				break;
			}

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
		}
	}

	@Override
	protected void setupAdspaceId() {
		// Clearing first makes the id replace, rather than extend, the previous one.
		mAdspaceId.setLength(0);
		mAdspaceId.append(AdManager.getVideoAdspaceId());
	}

	@Override
	protected void writeFcParams(String json_params) {
		writeFcParams(json_params, "ixrilixVideoFC.fc");
	}

	/**
	 * Writes one "url|||path" line per entry and replaces the whole private file each time. The
	 * format must match the parser in loadLocalVideoList.
	 */
	private void saveLocalVideoList() {
		FileOutputStream fos = null;
        OutputStreamWriter osw = null;

        logger.writeLog("saveLocalVideoList");

		try {
			fos = mContext.openFileOutput("ixrilixVideos.fc",
                    Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fos);

            Iterator<String> it = localVideoMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				osw.write(key);
				osw.write("|||");
				String value = localVideoMap.get(key);
				osw.write(value);
				osw.write("\n");
			}

            osw.flush();
		} catch (Exception e) {
			logger.writeLog(Utils.concatString("Exceptions in saveLocalVideoList, err = ", e.toString()));
		} finally {
			try {
				if (osw != null) {
					osw.close();
				}
				
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}
	}

    // We use this list to check if the cached video file is exists
	private void loadLocalVideoList() {
		FileInputStream fis = null;
		InputStreamReader isr = null;
		char[] input = null;

        logger.writeLog("loadLocalVideoList");

		try {
			// The buffer is sized from the file's byte length and filled by one read call.
			input = new char[(int) mContext
					.getFileStreamPath("ixrilixVideos.fc").length()];
			fis = mContext.openFileInput("ixrilixVideos.fc");
			isr = new InputStreamReader(fis);
			isr.read(input);

			String s = new String(input);
			
			// Cleared only after the file has been read, so a missing file leaves the previous map
			// as it was.
			localVideoMap.clear();
			
			String[] rows = s.split("\n");
			for (String row : rows) {
				// Each row is split at the first "|||". Example: "U|||/v/a.mp4" gives key U and
				// value /v/a.mp4. A row is kept only if that file exists and
				// Utils.isCachedFileTimeout is false for its name.
				String key = row.substring(0, row.indexOf("|||"));
				String value = row.substring(row.indexOf("|||") + 3);
				File f = new File(value);
				if (f.exists() && !Utils.isCachedFileTimeout(f.getName())) {
					localVideoMap.put(key, value);
				}
			}
		} catch (Exception e) {
			logger.writeLog(Utils.concatString("Exceptions in loadLocalVideoList 1, err = ", e.toString()));
		} finally {
			try {
				if (isr != null) {
					isr.close();
				}

                if (fis != null) {
					fis.close();
				}

                // Pruning runs here, after the map is rebuilt, so each file it keeps is one that a
                // surviving entry names.
                deleteUnusedVideoFiles();
			} catch (IOException e) {
                logger.writeLog(Utils.concatString("Exceptions in loadLocalVideoList 2, err = ", e.toString()));
			}
		}
	}

}
