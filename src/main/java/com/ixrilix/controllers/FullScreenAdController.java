/*
 * Drives a full-screen ad through a polling state machine. On one worker loop it fetches ad info,
 * checks or downloads the image, and sends start, impression and end reports; a second loop sends
 * click and close reports. `handleMessage` turns numbered messages into listener callbacks and
 * state changes: 19 received, 17 displayed, 18 failed, 3 refresh. Downloaded images are cached on
 * disk, and the URL-to-path list is saved in a private file so later fetches can reuse them.
 * `showFullScreenAd` starts `FullScreenAdActivity`, which renders through `showFullScreenAdImg`
 * and reports back through `onHtmlPageLoaded`, `onFullScreenAdEnded` and `onClickCloseButton`.
 */
package com.ixrilix.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.ixrilix.AdBootstrap;
import com.ixrilix.AdConstants;
import com.ixrilix.AdEngine;
import com.ixrilix.AdFullScreenFinishListener;
import com.ixrilix.AdManager;
import com.ixrilix.AdType;
import com.ixrilix.ClickStatus;
import com.ixrilix.HttpUtil;
import com.ixrilix.LogUtil;
import com.ixrilix.RecvAdStatus;
import com.ixrilix.Utils;
import com.cc.views.AdWebView;
import com.cc.views.CountdownStarter;
import com.cc.views.FullScreenAdActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParserException;

public class FullScreenAdController extends BaseController
{

    /**
     * Shared instance; it stays null until `obtain` first runs, so `getInstance` can return null
     * before then.
     */
    private static FullScreenAdController instance = null;
    /**
     * Maps each remote image URL to the absolute path of its downloaded file. `saveImgList` writes
     * it to disk and the image branch of `EReceiveAd` reloads it.
     */
    private HashMap<String, String> imgPathMap;
    /**
     * Holds the current ad's image or page URL plus a done flag. A non-empty, not-done buffer
     * means an ad is waiting to be shown and blocks new fetches.
     */
    BufferState imgMaterial;
    /**
     * Guards the started and impression reports so they go out once per received ad; it is reset
     * after each successful fetch.
     */
    private boolean impReported;
    /**
     * Caller arguments waiting for `dispatchPendingAd`, keyed by the random name that
     * `showFullScreenAd` puts into the activity intent.
     */
    private HashMap<String, Object> pendingArgs;
    /**
     * Seconds that `ERefreshAd` sleeps before fetching again: 1 after a successful fetch, 30 after
     * any failure message.
     */
    private int refreshDelay;
    /**
     * When false, `ERefreshAd` calls `stop()` before it schedules the next fetch.
     */
    private boolean keepAlive;
    AdFullScreenFinishListener finishListener;

    private FullScreenAdController(Context context)
    {
        super(context);
        imgPathMap = new HashMap<String, String>();
        // Starts at one second, so the first refresh waits 1 * 1000 ms.
        refreshDelay = 1;
        pendingArgs = new HashMap<String, Object>();
        impReported = false;
        keepAlive = false;
    }

    public static FullScreenAdController getInstance()
    {
        return instance;
    }

    /**
     * Creates the shared instance lazily on first call. Later calls ignore their context and
     * return the existing controller.
     */
    public static FullScreenAdController obtain(Context context)
    {
        if(instance == null)
        {
            instance = new FullScreenAdController(context);
        }
        return instance;
    }

    /**
     * Runs in the `EGetImgMaterial` state. It makes sure the current image is on disk, then posts
     * message 19 on success or 18 on any failure, which schedules a 30-second refresh.
     */
    private void getImgMaterial()
    {
        logger.writeDebug("++ onGetImgMaterial");
        // Set to idle at once so the polling loop does not run this download again on its next 50
        // ms pass.
        setRecvAdStatus(RecvAdStatus.EIdle);
        try
        {
            String imgUrl = mImgAddr.toString();
            // Downloads only when there is an ad model and the URL is not already cached; a cache
            // hit goes straight to the received message.
            if(AdType.EAdNONE != mAdModel && !imgPathMap.containsKey(imgUrl))
            {
                try
                {
                    logger.writeDebug(Utils.concatString("++ start to download FullScreen Img file", imgUrl));
                    File imgDir = new File(AdConstants.fullscreenImgDir);
                    if(!imgDir.exists())
                    {
                        imgDir.mkdirs();
                    }
                    // Checked again because `mkdirs` may fail; if the directory still does not
                    // exist, nothing is downloaded but message 19 is still sent.
                    if(imgDir.exists())
                    {
                        InputStream input = HttpUtil.fetchStream(imgUrl);
                        // The file name is the current time as yyyyMMddHHmmss followed by
                        // fsImg.tmp, for example 20240101120000fsImg.tmp. The cache-timeout check
                        // later receives this file name.
                        File imgFile = new File(imgDir, Utils.concatString(Utils.getNowTime("yyyyMMddHHmmss"), "fsImg.tmp"));
                        if(imgFile.exists())
                        {
                            imgFile.delete();
                        }
                        FileOutputStream output = null;
                        try
                        {
                            output = new FileOutputStream(imgFile);
                            // Copies in 16 KB (0x4000 = 16384 byte) chunks until `read` returns
                            // zero or less.
                            byte buffer[] = new byte[0x4000];
                            int count;
                            for(; (count = input.read(buffer)) > 0;)
                            {
                                output.write(buffer, 0, count);
                            }
                        }
                        catch(Exception e)
                        {
                            // drop the partial download
                            if(imgFile.exists())
                            {
                                imgFile.delete();
                            }
                            // Rethrown so the map is not updated with a missing file and the outer
                            // handler reports failure through message 18.
                            throw e;
                        }
                        finally
                        {
                            HttpUtil.closeStream(input);
                            Utils.closeStream(output);
                        }
                        // The map is saved only after both streams are closed, so the stored path
                        // points to a complete file.
                        imgPathMap.put(imgUrl, imgFile.getAbsolutePath());
                        saveImgList();
                    }
                }
                catch(Exception e)
                {
                    String error = Utils.concatString("Failed to download FullScreen Img file, err = ", e.toString());
                    logger.writeDebug(error);
                    Log.e("PromoSdkError", error);
                    // Rethrowing sends control to the outer catch, so message 19 is skipped and
                    // message 18 is posted instead.
                    throw e;
                }
                logger.writeDebug("++ load remote fullscreen img");
            }
            sendMessage(19, "Received FullScreen Ad");
        }
        catch(Exception e)
        {
            String error = Utils.concatString("Failed to get fullscreen ad material, err = ", e.toString());
            sendMessage(18, error);
            logger.writeDebug(error);
            Log.e("PromoSdkError", error);
        }
        finally
        {
            logger.writeDebug(Utils.concatString("-- onGetImgMaterial, AdModel = ", mAdModel));
        }
    }

    /**
     * Deletes every file in the image directory whose absolute path is not a value in
     * `imgPathMap`. It runs after the cached list is reloaded, so files for expired or dropped
     * entries are removed.
     */
    private void deleteUnusedImgFiles()
    {
        File imgDir = new File(AdConstants.fullscreenImgDir);
        if(imgDir.exists())
        {
            File files[] = imgDir.listFiles();
            int i = files.length;
            for(int j = 0; j < i; j++)
            {
                File imgFile = files[j];
                if(!imgPathMap.containsValue(imgFile.getAbsolutePath()))
                {
                    imgFile.delete();
                }
            }

        }
    }

    /**
     * Overwrites the private list file with the whole current map. Errors are only logged, so the
     * in-memory map can get ahead of the file.
     */
    private void saveImgList()
    {
        FileOutputStream fileOutput = null;
        logger.writeDebug("saveLocalFullScreenImgList");
        OutputStreamWriter writer = null;
        try
        {
            fileOutput = mContext.openFileOutput("ixrilixFSImgs.fc", Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(fileOutput);
            // one "url|||path" entry per line
            for(String imgUrl : imgPathMap.keySet())
            {
                writer.write(imgUrl);
                writer.write("|||");
                writer.write(imgPathMap.get(imgUrl));
                writer.write("\n");
            }
            writer.flush();
        }
        catch(Exception e)
        {
            logger.writeDebug(Utils.concatString("Exceptions in saveLocalFullScreenImgList, err = ", e.toString()));
        }
        finally
        {
            try
            {
                if(writer != null)
                {
                    writer.close();
                }
                if(fileOutput != null)
                {
                    fileOutput.close();
                }
            }
            catch(IOException e) { }
        }
    }

    /**
     * Takes and removes the argument stored under `argName`; a missing key gives null. The finish
     * work starts only when a listener is set; otherwise the removed argument is simply dropped.
     */
    public final void dispatchPendingAd(Context context, String argName)
    {
        Object arg;
        if(pendingArgs.containsKey(argName))
        {
            arg = pendingArgs.get(argName);
            pendingArgs.remove(argName);
        } else
        {
            arg = null;
        }
        if(finishListener != null)
        {
            // Pairs a sleep task with a finish handler that receives the context and the caller's
            // argument.
            AdBootstrap.launch(new FullScreenSleepTask(this), new FullScreenFinishHandler(this, context, arg));
        }
    }

    /**
     * Renders the current ad into the given view. The loader and handler chosen depend on the ad
     * model, and image models use the local file cached for the material URL.
     */
    public final void showFullScreenAdImg(View view, CountdownStarter starter)
    {
        logger.writeDebug("++ showFullScreenAdImg");
        // For HTML5 models this path is not used; a URL that was never cached gives a null path,
        // which is passed to the loader task.
        String imgPath = imgPathMap.get(imgMaterial.getBuffer().toString());
        try
        {
            if(AdType.EAdJPG == mAdModel)
            {
                AdBootstrap.launch(new BitmapLoadTask(this, imgPath), new JpgDisplayHandler(this, view, starter));
            } else
            if(AdType.EAdPNG == mAdModel)
            {
                AdBootstrap.launch(new GifBitmapLoadTask(this, imgPath), new PngDisplayHandler(this, view, starter));
            } else
            if(AdType.EAdGIF == mAdModel)
            {
                AdBootstrap.launch(new GifDataLoadTask(this, imgPath), new GifDisplayHandler(this, view, starter));
            } else
            if(AdType.EAdHTML5 != mAdModel && AdType.EAdIHTML5 != mAdModel)
            {
                sendMessage(18, "Invalidate mAdModel");
            } else
            {
                // For HTML5 models the view must be an `AdWebView`; any other view throws, and the
                // catch below only prints the stack trace.
                AdWebView adwebview = (AdWebView)view;
                String pageUrl = imgMaterial.getBuffer().toString();
                // Adds display parameters. For example, page becomes
                // page?1=1&sensor=1&display=android, and page?a=b becomes
                // page?a=b&sensor=1&display=android. An empty URL is loaded unchanged.
                if(pageUrl.length() > 0)
                {
                    if(pageUrl.indexOf("?") == -1)
                    {
                        pageUrl = pageUrl + "?1=1";
                    }
                    pageUrl = pageUrl + "&sensor=1&display=android";
                }
                adwebview.loadUrl(pageUrl);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        logger.writeDebug("-- showFullScreenAdImg");
    }

    public final void setFinishListener(AdFullScreenFinishListener listener)
    {
        finishListener = listener;
    }

    /**
     * Shows the waiting ad in `FullScreenAdActivity`. If there is nothing to show, it goes
     * straight to the finish path so the caller's listener still receives its argument.
     */
    public final void showFullScreenAd(Object arg)
    {
        if(logger != null)
        {
            logger.writeDebug(Utils.concatString("++ showFullScreenAd arg =", arg == null ? "" : arg));
        }
        // A fresh random key for each call; the argument is stored only when non-null, and the
        // same key travels in the intent's "ArgName" extra.
        String argName = UUID.randomUUID().toString();
        if(arg != null)
        {
            pendingArgs.put(argName, arg);
        }
        try
        {
            // No material, material already shown or closed, or an empty URL means no ad is
            // available.
            if(imgMaterial == null || imgMaterial.isDone() || imgMaterial.getBuffer().toString().length() <= 0)
            {
                dispatchPendingAd(mContext, argName);
            } else
            if(mAdModel == AdType.EAdHTML5 || mAdModel == AdType.EAdIHTML5)
            {
                Intent intent = new Intent();
                // Needed because `mContext` may not be an activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ArgName", argName);
                intent.putExtra("mAdType", mAdType.toString());
                intent.setClass(mContext, FullScreenAdActivity.class);
                mContext.startActivity(intent);
            } else
            {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ArgName", argName);
                intent.putExtra("mAdType", mAdType.toString());
                intent.setClass(mContext, FullScreenAdActivity.class);
                mContext.startActivity(intent);
            }
        }
        catch(Exception e)
        {
            String error = Utils.concatString("Exceptions in onReceiveFullScreenAd, err = ", e.toString());
            sendMessage(18, error);
            logger.writeDebug(error);
            Log.e("PromoSdkError", error);
        }
        if(logger != null)
        {
            logger.writeDebug(Utils.concatString("-- showFullScreenAd arg =", arg == null ? "" : arg));
        }
    }

    /**
     * Stores the flag and then calls `start()`.
     */
    public final void setKeepAlive(boolean keepAlive)
    {
        this.keepAlive = keepAlive;
        start();
    }

    public final void onFullScreenAdEnded()
    {
        logger.writeDebug("++ onFullScreenAdEnded");
        // Moves the worker loop to the ended report, which marks the material done and asks for a
        // refresh.
        setRecvAdStatus(RecvAdStatus.ESendFullScreenEndedTrack);
        logger.writeDebug("-- onFullScreenAdEnded");
    }

    public final void onClickCloseButton()
    {
        logger.writeDebug("++ onClickCloseButton");
        // Queues the close report for the click loop, which also marks the material done and asks
        // for a refresh.
        setClkTrackStatus(ClickStatus.ESendFullScreenCloseTrack);
        logger.writeDebug("-- onClickCloseButton");
    }

    /**
     * Parses the server's refresh time as an integer; an empty or non-numeric value gives 0.
     */
    public final int getRefreshTime()
    {
        int time = 0;
        try
        {
            time = Integer.valueOf(mRefTime.toString());
        }
        catch(Exception e) { }
        return time;
    }

    /**
     * Runs the listener callbacks for posted messages. A listener exception is logged so it cannot
     * break the state machine.
     */
    @Override
    public boolean handleMessage(Message message)
    {
        switch(message.what)
        {
        case 18:
            if(mAdListener != null)
            {
                try
                {
                    mAdListener.onFailedToReceiveFullScreenAd();
                }
                catch(Exception e)
                {
                    logger.writeDebug(e.toString());
                }
            }
            // Remembers that no ad is held and stretches the next refresh wait to 30 seconds.
            mHasAd = false;
            refreshDelay = 30;
            // a failure also schedules a refresh
        case 3:
            setRecvAdStatus(RecvAdStatus.ERefreshAd);
            break;

        case 17:
            if(mAdListener != null)
            {
                try
                {
                    mAdListener.onDisplayFullScreenAd();
                }
                catch(Exception e)
                {
                    logger.writeDebug(e.toString());
                }
            }
            // Only the first display of an ad starts the started, impression and third-party
            // impression reports; later page loads for the same ad only call the listener.
            if(!impReported)
            {
                setRecvAdStatus(RecvAdStatus.ESendFullScreenStartedTrack);
            }
            impReported = true;
            break;

        case 19:
            if(mAdListener != null)
            {
                try
                {
                    mAdListener.onReceiveFullScreenAd();
                }
                catch(Exception e)
                {
                    logger.writeDebug(e.toString());
                }
            }
            break;

        default:
            break;
        }
        if(message != null)
        {
            // Drops any further queued messages of the same kind, so a burst of identical notices
            // is handled once.
            mMsgHandler.removeMessages(message.what);
        }
        return true;
    }

    /**
     * Opens the click URL in the browser, then queues the click report for `runClkTrackJob`.
     */
    @Override
    public void onClickBackground()
    {
        logger.writeDebug("++ onClickFullScreenAd");
        logger.writeDebug("++ open " + mAdClickUrl + " with browser");
        AdEngine.getAdEngine().openBrowser(mAdClickUrl.toString());
        logger.writeDebug("-- open browser");
        // The own click report goes first; its third-party tracks follow it.
        setClkTrackStatus(ClickStatus.ESendFullScreenClkTrack);
        logger.writeDebug("-- onClickFullScreenAd");
    }

    @Override
    public void onHtmlPageLoaded()
    {
        // A loaded page counts as a display, which fires message 17 and the first-display reports.
        sendMessage(17, "Displayd FullScreen Ad");
    }

    @Override
    public void onSendActevt(String clkTrackUrl)
    {
        // Sends the given track URL on a background task with no result handler.
        AdBootstrap.launch(new FullScreenReportTask(this, clkTrackUrl), null);
    }

    @Override
    public void onTouchEvent(View view)
    {
        // Any touch on the ad counts as a click; exceptions are only logged so the activity's
        // touch handling continues.
        try
        {
            onClickBackground();
        }
        catch(Exception e)
        {
            String error = "Failed to FullScreenAdActivity.onTouchEvent, err = " + e.toString();
            logger.writeDebug(error);
        }
    }

    @Override
    protected String readFcParams()
    {
        // Passes this controller's own file name to the base class's read routine.
        return readFcParams("ixrilixFSFC.fc");
    }

    /**
     * Click-report loop. It polls `mClickStatus` every 50 ms while not stopped and while
     * `thread.running` is false, and each case first sets idle so it runs once per request.
     */
    @Override
    public void runClkTrackJob(ClkTrackThread thread)
    {
        while(!mStop && !thread.running)
        {
            switch(mClickStatus)
            {
            case ESendFullScreenClkTrack:
                logger.writeDebug("++ onSendFullScreenClkTrack");
                setClkTrackStatus(ClickStatus.EIdle);
                try
                {
                    // The report URL is the base URL, the event code, ",0,0,0" and the parameters
                    // from `setupMaParams`; here the code is 1 for a click.
                    String url = Utils.concatString(mReportBaseUrl.toString(), "1", ",0,0,0", setupMaParams());
                    HttpUtil.checkUrl(url);
                    LogUtil.addLog("\u5f00\u59cb\u53d1\u9001\u5168\u5c4f\u70b9\u51fb\u6d88\u606f-->1");
                    logger.writeDebug(Utils.concatString("send ClkTrack to ", url));
                }
                catch(Exception e)
                {
                    String error = Utils.concatString("Exceptions in onSendFullScreenClkTrack, err = ", e.toString());
                    logger.writeDebug(error);
                    Log.e("PromoSdkError", error);
                }
                finally
                {
                    // Always moves on to the third-party click URLs, even when the own report
                    // failed.
                    setClkTrackStatus(ClickStatus.ESendFullScreenClkThdTrack);
                    logger.writeDebug("-- onSendFullScreenClkTrack");
                }
                break;

            // Sends one third-party URL per pass, taken from the end of the list. Setting the
            // state back to this case drains the list over later passes; an empty list leaves the
            // loop idle.
            case ESendFullScreenClkThdTrack:
            {
                setClkTrackStatus(ClickStatus.EIdle);
                int size = mThdClkTrackList.size();
                logger.writeDebug(Utils.concatString("++ onSendFullScreenThdClkTrack, Size of list is ", size));
                if(size > 0)
                {
                    try
                    {
                        String url = mThdClkTrackList.get(size - 1);
                        mThdClkTrackList.removeLast();
                        HttpUtil.checkUrl(url);
                        logger.writeDebug(Utils.concatString("send FullScreenThdClkTrack to ", url));
                    }
                    catch(Exception e)
                    {
                        String error = Utils.concatString("Failed to onSendFullScreenThdClkTrack, err = ", e.toString());
                        logger.writeDebug(error);
                        Log.e("PromoSdkError", error);
                    }
                    finally
                    {
                        setClkTrackStatus(ClickStatus.ESendFullScreenClkThdTrack);
                        logger.writeDebug("-- onSendFullScreenThdClkTrack");
                    }
                }
                break;
            }

            case ESendFullScreenCloseTrack:
                logger.writeDebug("++ onSendFullScreenCloseTrack");
                setClkTrackStatus(ClickStatus.EIdle);
                try
                {
                    // Close report, event code 211.
                    String url = Utils.concatString(mReportBaseUrl.toString(), "211", ",0,0,0", setupMaParams());
                    HttpUtil.checkUrl(url);
                    LogUtil.addLog("\u5f00\u59cb\u53d1\u9001\u5168\u5c4f\u5173\u95ed\u6d88\u606f-->1");
                    logger.writeDebug(Utils.concatString("send BtnClkTrack to ", url));
                }
                catch(Exception e)
                {
                    String error = Utils.concatString("Exceptions in onSendFullScreenCloseTrack, err = ", e.toString());
                    logger.writeDebug(error);
                    Log.e("PromoSdkError", error);
                }
                finally
                {
                    setClkTrackStatus(ClickStatus.ESendBtnThdClkTrack);
                    logger.writeDebug("-- onSendFullScreenCloseTrack");
                }
                // Marking the material done unblocks the next fetch in `EReceiveAd`, and message 3
                // moves the worker loop to `ERefreshAd`.
                if(imgMaterial != null)
                {
                    imgMaterial.markDone();
                }
                sendMessage(3, "RefreshAd");
                break;

            default:
                break;
            }
            try
            {
                Thread.sleep(50L);
            }
            catch(InterruptedException e) { }
        }
    }

    /**
     * Worker loop for fetching and impression reports. It polls `mRunState` every 50 ms. The main
     * path is `EReceiveAd`, then `EGetImgMaterial` for images, a message for received or failed,
     * and on display started, impression and third-party reports. Ended or failure messages lead
     * to `ERefreshAd` and back to `EReceiveAd`.
     */
    @Override
    public void runRecvAdThreadJob(RecvAdThread thread)
    {
        while(!mStop && !thread.running)
        {
            switch(mRunState)
            {
            case EReceiveAd:
            {
                logger.writeDebug("++ onReceiveFullScreenAd");
                // an ad that has not been shown yet is still pending
                if(imgMaterial != null && !imgMaterial.isDone() && imgMaterial.getBuffer().length() > 0)
                {
                    break;
                }
                // Set to idle before the request so a slow fetch is not started twice; the result
                // picks the next state.
                setRecvAdStatus(RecvAdStatus.EIdle);
                InputStream adStream = null;
                try
                {
                    // Debug mode posts to the configured server URL with parameters built from the
                    // config; otherwise it posts to the fixed server.
                    if(AdManager.getDebugMode())
                    {
                        String params = setupAdserverUrlFromConfig();
                        if(params != null)
                        {
                            logger.writeDebug(Utils.concatString("AdserverUrl:", params));
                            adStream = HttpUtil.postRequest(AdConstants.serverUrl, params);
                        } else
                        {
                            adStream = null;
                        }
                    } else
                    {
                        String params = setupAdserverUrl();
                        logger.writeDebug(Utils.concatString("AdserverUrl:", params));
                        adStream = HttpUtil.postRequest("http://adserver.example/a.htm", params);
                    }
                    // Fills the ad fields, such as `mImgAddr`, `mAdModel` and the track strings,
                    // from the server response.
                    readAdserverInfoJson(adStream);
                    if(mImgAddr.length() > 0)
                    {
                        // A new buffer starts not done, so from here on this ad blocks further
                        // fetches until it is ended or closed.
                        imgMaterial = new BufferState(this);
                        imgMaterial.setBuffer(mImgAddr);
                    }
                    if(AdType.EAdJPG != mAdModel && AdType.EAdPNG != mAdModel && AdType.EAdGIF != mAdModel)
                    {
                        if(AdType.EAdHTML5 != mAdModel && AdType.EAdIHTML5 != mAdModel)
                        {
                            // Thrown only to reach the shared catch below, which posts message 18
                            // and so schedules a 30-second retry.
                            throw new XmlPullParserException("Invalidate mAdModel\uff0c\u53ef\u80fd\u56e0\u4e3a\u4e0d\u5728\u5e7f\u544a\u5b9a\u5411\u533a\u57df\uff0c\u6240\u4ee5FullScreen\u5e7f\u544a\u4f4d\u4e0a\u73b0\u5728\u6ca1\u6709\u53ef\u4f9b\u5c55\u793a\u7684\u5e7f\u544a");
                        }
                        String pageUrl = mImgAddr.toString();
                        if(pageUrl != null && !pageUrl.equals(""))
                        {
                            try
                            {
                                // Checks that the HTML5 page answers HTTP 200 before reporting it
                                // received. Any other code, or a connection error, reports failure
                                // instead.
                                URL url = new URL(pageUrl);
                                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                                int code = connection.getResponseCode();
                                connection.disconnect();
                                if(code != 200)
                                {
                                    LogUtil.addLog("webView url is error");
                                    sendMessage(18, "url is wrong");
                                } else
                                {
                                    sendMessage(19, url);
                                }
                            }
                            catch(Exception e)
                            {
                                sendMessage(18, "url is wrong");
                            }
                        } else
                        {
                            LogUtil.addLog("webView url is null");
                            sendMessage(18, "url is null");
                        }
                    } else
                    {
                        logger.writeDebug("loadLocalFullScreenImgList");
                        FileInputStream fileInput = null;
                        InputStreamReader reader = null;
                        try
                        {
                            // Reads the whole saved list in one call into a buffer sized from the
                            // file length.
                            char chars[] = new char[(int)mContext.getFileStreamPath("ixrilixFSImgs.fc").length()];
                            fileInput = mContext.openFileInput("ixrilixFSImgs.fc");
                            reader = new InputStreamReader(fileInput);
                            reader.read(chars);
                            String content = new String(chars);
                            // Cleared before parsing, so entries whose files are gone or timed out
                            // are dropped. A line without the separator, such as the empty line
                            // from an empty file, throws and is caught below, keeping the entries
                            // read so far.
                            imgPathMap.clear();
                            for(String line : content.split("\n"))
                            {
                                int indexOf = line.indexOf("|||");
                                String imgUrl = line.substring(0, indexOf);
                                String path = line.substring(indexOf + 3);
                                File file = new File(path);
                                if(file.exists() && !Utils.isCachedFileTimeout(file.getName()))
                                {
                                    imgPathMap.put(imgUrl, path);
                                }
                            }
                        }
                        catch(Exception e)
                        {
                            logger.writeDebug(Utils.concatString("Exceptions in loadLocalFullScreenImgList , err = ", e.toString()));
                        }
                        finally
                        {
                            try
                            {
                                if(reader != null)
                                {
                                    reader.close();
                                }
                                if(fileInput != null)
                                {
                                    fileInput.close();
                                }
                                // Runs after the list is reloaded, so only files still referenced
                                // by the map survive.
                                deleteUnusedImgFiles();
                            }
                            catch(IOException e)
                            {
                                logger.writeDebug(Utils.concatString("Exceptions in loadLocalBannerImgList , err = ", e.toString()));
                            }
                        }
                        // Image ads continue in `getImgMaterial`; HTML5 ads have already posted
                        // their result above.
                        setRecvAdStatus(RecvAdStatus.EGetImgMaterial);
                    }
                    // Splits the server's third-party track strings into the lists that the two
                    // report loops drain from the end.
                    Utils.splitTrackUrl(mThdClkTrack.toString(), mThdClkTrackList);
                    Utils.splitTrackUrl(mThdImpTrack.toString(), mThdImpTrackList);
                    // Reached only when the fetch succeeded; any exception above skips these
                    // resets and keeps the 30-second delay set by message 18.
                    refreshDelay = 1;
                    impReported = false;
                }
                catch(Exception e)
                {
                    String error = Utils.concatString("Exceptions in onReceiveFullScreenAd, err = ", e.toString());
                    sendMessage(18, error);
                    logger.writeDebug(error);
                    Log.e("PromoSdkError", error);
                }
                finally
                {
                    HttpUtil.closeStream(adStream);
                    logger.writeDebug("-- onReceiveFullScreenAd");
                }
                break;
            }

            case EGetImgMaterial:
                getImgMaterial();
                break;

            case ERefreshAd:
                // `stop()` is called first when keepAlive is false; the sleep and the switch back
                // to `EReceiveAd` still run afterwards.
                if(!keepAlive)
                {
                    stop();
                }
                logger.writeDebug("++ onRefreshAd");
                try
                {
                    // For example, after a failure the wait is 30 * 1000 = 30000 ms, and after a
                    // success it is 1000 ms.
                    Thread.sleep(refreshDelay * 1000);
                }
                catch(InterruptedException e) { }
                finally
                {
                    setRecvAdStatus(RecvAdStatus.EReceiveAd);
                }
                logger.writeDebug("-- onRefreshAd");
                break;

            case ESendFullScreenStartedTrack:
                logger.writeDebug("++ onSendFullScreenStartedTrack");
                try
                {
                    // Started report, event code 210. It always continues to the impression report
                    // even if this request fails.
                    String url = Utils.concatString(mReportBaseUrl.toString(), "210", ",0,0,0", setupMaParams());
                    HttpUtil.checkUrl(url);
                    LogUtil.addLog("\u5f00\u59cb\u53d1\u9001\u5168\u5c4f\u5c55\u793a\u6d88\u606f-->210");
                    logger.writeDebug(Utils.concatString("send FullScreenStartedTrack to ", url));
                }
                catch(Exception e)
                {
                    String error = Utils.concatString("Exceptions in onSendFullScreenStartedTrack, err = ", e.toString());
                    logger.writeDebug(error);
                    Log.e("PromoSdkError", error);
                }
                finally
                {
                    setRecvAdStatus(RecvAdStatus.ESendFullScreenImpTrack);
                    logger.writeDebug("-- onSendFullScreenStartedTrack");
                }
                break;

            case ESendFullScreenImpTrack:
                logger.writeDebug("++ onSendFullScreenImpTrack");
                try
                {
                    // Impression report, event code 2, followed by the third-party impression
                    // URLs.
                    String url = Utils.concatString(mReportBaseUrl.toString(), "2", ",0,0,0", setupMaParams());
                    HttpUtil.checkUrl(url);
                    logger.writeDebug(Utils.concatString("send FullScreenImpTrack to ", url));
                    LogUtil.addLog("\u5f00\u59cb\u53d1\u9001\u5168\u5c4f\u5370\u8c61\u6d88\u606f-->2");
                }
                catch(Exception e)
                {
                    String error = Utils.concatString("Exceptions in onSendFullScreenImpTrack, err = ", e.toString());
                    logger.writeDebug(error);
                    Log.e("PromoSdkError", error);
                }
                finally
                {
                    setRecvAdStatus(RecvAdStatus.ESendFullScreenThdImpTrack);
                    logger.writeDebug("-- onSendFullScreenImpTrack");
                }
                break;

            // Drains the third-party impression URLs one per pass from the end of the list. When
            // the list is empty the state stays idle until a later message changes it.
            case ESendFullScreenThdImpTrack:
            {
                setRecvAdStatus(RecvAdStatus.EIdle);
                int size = mThdImpTrackList.size();
                logger.writeDebug(Utils.concatString("++ onSendFullScreenThdImpTrack, Size of list is ", size));
                if(size > 0)
                {
                    try
                    {
                        String url = mThdImpTrackList.get(size - 1);
                        mThdImpTrackList.removeLast();
                        HttpUtil.checkUrl(url);
                        logger.writeDebug(Utils.concatString("send FullScreenThdImpTrack to ", url));
                    }
                    catch(Exception e)
                    {
                        String error = Utils.concatString("Failed to onSendFullScreenThdImpTrack, err = ", e.toString());
                        logger.writeDebug(error);
                        Log.e("PromoSdkError", error);
                    }
                    finally
                    {
                        setRecvAdStatus(RecvAdStatus.ESendFullScreenThdImpTrack);
                    }
                }
                logger.writeDebug("-- onSendFullScreenThdImpTrack");
                break;
            }

            case ESendFullScreenEndedTrack:
                logger.writeDebug("++ onSendFullScreenEndedTrack");
                setRecvAdStatus(RecvAdStatus.EIdle);
                try
                {
                    // Ended report, event code 212. Afterwards the material is marked done and a
                    // refresh is requested, whether or not the report succeeded.
                    String url = Utils.concatString(mReportBaseUrl.toString(), "212", ",0,0,0", setupMaParams());
                    HttpUtil.checkUrl(url);
                    LogUtil.addLog("\u5f00\u59cb\u53d1\u9001\u5168\u5c4f\u7ed3\u675f\u6d88\u606f-->212");
                    logger.writeDebug(Utils.concatString("send FullScreenEndedTrack to ", url));
                }
                catch(Exception e)
                {
                    String error = Utils.concatString("Exceptions in onSendFullScreenEndedTrack, err = ", e.toString());
                    logger.writeDebug(error);
                    Log.e("PromoSdkError", error);
                }
                finally
                {
                    logger.writeDebug("-- onSendFullScreenEndedTrack");
                }
                if(imgMaterial != null)
                {
                    imgMaterial.markDone();
                }
                sendMessage(3, "RefreshAd");
                break;

            default:
                break;
            }
            try
            {
                Thread.sleep(50L);
            }
            catch(InterruptedException e) { }
        }
    }

    @Override
    protected void setupAdspaceId()
    {
        // Clears the buffer before appending, so repeated calls leave only the full-screen id.
        mAdspaceId.setLength(0);
        mAdspaceId.append(AdManager.getFullScreenAdspaceId());
    }

    @Override
    protected void writeFcParams(String fcParams)
    {
        // Passes this controller's own file name to the base class's write routine.
        writeFcParams(fcParams, "ixrilixFSFC.fc");
    }
}
