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
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParserException;

public class FullScreenAdController extends BaseController
{

    private static FullScreenAdController instance = null;
    private HashMap imgPathMap;
    BufferState imgMaterial;
    private boolean impReported;
    private HashMap pendingArgs;
    private int refreshDelay;
    private boolean keepAlive;
    AdFullScreenFinishListener finishListener;

    private FullScreenAdController(Context context)
    {
        super(context);
        imgPathMap = new HashMap();
        refreshDelay = 1;
        pendingArgs = new HashMap();
        impReported = false;
        keepAlive = false;
    }

    public static FullScreenAdController getInstance()
    {
        return instance;
    }

    public static FullScreenAdController obtain(Context context)
    {
        if(instance == null)
        {
            instance = new FullScreenAdController(context);
        }
        return instance;
    }

    private void getImgMaterial()
    {
        logger.writeDebug("++ onGetImgMaterial");
        setRecvAdStatus(RecvAdStatus.EIdle);
        try
        {
            String s = mImgAddr.toString();
            if(AdType.EAdNONE != mAdModel && !imgPathMap.containsKey(s))
            {
                try
                {
                    logger.writeDebug(Utils.concatString(new Object[] {
                        "++ start to download FullScreen Img file", s
                    }));
                    File file = new File(AdConstants.fullscreenImgDir);
                    if(!file.exists())
                    {
                        file.mkdirs();
                    }
                    if(file.exists())
                    {
                        InputStream inputstream1 = HttpUtil.fetchStream(s);
                        File file1 = new File(file, Utils.concatString(new Object[] {
                            Utils.getNowTime("yyyyMMddHHmmss"), "fsImg.tmp"
                        }));
                        if(file1.exists())
                        {
                            file1.delete();
                        }
                        FileOutputStream fileoutputstream1 = null;
                        try
                        {
                            fileoutputstream1 = new FileOutputStream(file1);
                            byte abyte0[] = new byte[0x4000];
                            int i;
                            for(; (i = inputstream1.read(abyte0)) > 0;)
                            {
                                fileoutputstream1.write(abyte0, 0, i);
                            }
                        }
                        catch(Exception exception)
                        {
                            // drop the partial download
                            if(file1.exists())
                            {
                                file1.delete();
                            }
                            throw exception;
                        }
                        finally
                        {
                            HttpUtil.closeStream(inputstream1);
                            Utils.closeStream(fileoutputstream1);
                        }
                        imgPathMap.put(s, file1.getAbsolutePath());
                        saveImgList();
                    }
                }
                catch(Exception exception3)
                {
                    String s1 = Utils.concatString(new Object[] {
                        "Failed to download FullScreen Img file, err = ", exception3.toString()
                    });
                    logger.writeDebug(s1);
                    Log.e("PromoSdkError", s1);
                    throw exception3;
                }
                logger.writeDebug("++ load remote fullscreen img");
            }
            sendMessage(19, "Received FullScreen Ad");
        }
        catch(Exception exception1)
        {
            String s4 = Utils.concatString(new Object[] {
                "Failed to get fullscreen ad material, err = ", exception1.toString()
            });
            sendMessage(18, s4);
            logger.writeDebug(s4);
            Log.e("PromoSdkError", s4);
        }
        finally
        {
            logger.writeDebug(Utils.concatString(new Object[] {
                "-- onGetImgMaterial, AdModel = ", mAdModel
            }));
        }
    }

    private void deleteUnusedImgFiles()
    {
        File file = new File(AdConstants.fullscreenImgDir);
        if(file.exists())
        {
            File afile[] = file.listFiles();
            int i = afile.length;
            for(int j = 0; j < i; j++)
            {
                File file1 = afile[j];
                if(!imgPathMap.containsValue(file1.getAbsolutePath()))
                {
                    file1.delete();
                }
            }

        }
    }

    private void saveImgList()
    {
        FileOutputStream fileoutputstream = null;
        logger.writeDebug("saveLocalFullScreenImgList");
        OutputStreamWriter outputstreamwriter = null;
        try
        {
            fileoutputstream = mContext.openFileOutput("ixrilixFSImgs.fc", 0);
            outputstreamwriter = new OutputStreamWriter(fileoutputstream);
            // one "url|||path" entry per line
            for(Object key : imgPathMap.keySet())
            {
                String s = (String)key;
                outputstreamwriter.write(s);
                outputstreamwriter.write("|||");
                outputstreamwriter.write((String)imgPathMap.get(s));
                outputstreamwriter.write("\n");
            }
            outputstreamwriter.flush();
        }
        catch(Exception exception)
        {
            logger.writeDebug(Utils.concatString(new Object[] {
                "Exceptions in saveLocalFullScreenImgList, err = ", exception.toString()
            }));
        }
        finally
        {
            try
            {
                if(outputstreamwriter != null)
                {
                    outputstreamwriter.close();
                }
                if(fileoutputstream != null)
                {
                    fileoutputstream.close();
                }
            }
            catch(IOException ioexception) { }
        }
    }

    public final void dispatchPendingAd(Context context, String s)
    {
        Object obj;
        if(pendingArgs.containsKey(s))
        {
            obj = pendingArgs.get(s);
            pendingArgs.remove(s);
        } else
        {
            obj = null;
        }
        if(finishListener != null)
        {
            AdBootstrap.launch(new FullScreenSleepTask(this), new FullScreenFinishHandler(this, context, obj));
        }
    }

    public final void showFullScreenAdImg(View view, CountdownStarter starter)
    {
        logger.writeDebug("++ showFullScreenAdImg");
        String s = (String)imgPathMap.get(imgMaterial.getBuffer().toString());
        try
        {
            if(AdType.EAdJPG == mAdModel)
            {
                AdBootstrap.launch(new BitmapLoadTask(this, s), new JpgDisplayHandler(this, view, starter));
            } else
            if(AdType.EAdPNG == mAdModel)
            {
                AdBootstrap.launch(new GifBitmapLoadTask(this, s), new PngDisplayHandler(this, view, starter));
            } else
            if(AdType.EAdGIF == mAdModel)
            {
                AdBootstrap.launch(new GifDataLoadTask(this, s), new GifDisplayHandler(this, view, starter));
            } else
            if(AdType.EAdHTML5 != mAdModel && AdType.EAdIHTML5 != mAdModel)
            {
                sendMessage(18, "Invalidate mAdModel");
            } else
            {
                AdWebView adwebview = (AdWebView)view;
                String s1 = imgMaterial.getBuffer().toString();
                if(s1.length() > 0)
                {
                    if(s1.indexOf("?") == -1)
                    {
                        s1 = new StringBuilder(String.valueOf(s1)).append("?1=1").toString();
                    }
                    s1 = new StringBuilder(String.valueOf(s1)).append("&sensor=1&display=android").toString();
                }
                adwebview.loadUrl(s1);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            Utils.closeStream((InputStream)null);
            Utils.closeStream((OutputStream)null);
        }
        logger.writeDebug("-- showFullScreenAdImg");
    }

    public final void setFinishListener(AdFullScreenFinishListener adfullscreenfinishlistener)
    {
        finishListener = adfullscreenfinishlistener;
    }

    public final void showFullScreenAd(Object obj)
    {
        if(logger != null)
        {
            logger.writeDebug(Utils.concatString(new Object[] {
                "++ showFullScreenAd arg =", obj == null ? "" : obj
            }));
        }
        String s = UUID.randomUUID().toString();
        if(obj != null)
        {
            pendingArgs.put(s, obj);
        }
        try
        {
            Intent intent;
            if(imgMaterial == null || imgMaterial.isDone() || imgMaterial.getBuffer().toString().length() <= 0)
            {
                dispatchPendingAd(mContext, s);
            } else
            if(mAdModel == AdType.EAdHTML5 || mAdModel == AdType.EAdIHTML5)
            {
                Intent intent1 = new Intent();
                intent1.addFlags(0x10000000);
                intent1.putExtra("ArgName", s);
                intent1.putExtra("mAdType", mAdType.toString());
                intent1.setClass(mContext, FullScreenAdActivity.class);
                mContext.startActivity(intent1);
            } else
            {
                intent = new Intent();
                intent.addFlags(0x10000000);
                intent.putExtra("ArgName", s);
                intent.putExtra("mAdType", mAdType.toString());
                intent.setClass(mContext, FullScreenAdActivity.class);
                mContext.startActivity(intent);
            }
        }
        catch(Exception exception)
        {
            String s1 = Utils.concatString(new Object[] {
                "Exceptions in onReceiveFullScreenAd, err = ", exception.toString()
            });
            sendMessage(18, s1);
            logger.writeDebug(s1);
            Log.e("PromoSdkError", s1);
        }
        if(logger != null)
        {
            logger.writeDebug(Utils.concatString(new Object[] {
                "-- showFullScreenAd arg =", obj == null ? "" : obj
            }));
        }
    }

    public final void setKeepAlive(boolean flag)
    {
        keepAlive = flag;
        start();
    }

    public final void onFullScreenAdEnded()
    {
        logger.writeDebug("++ onFullScreenAdEnded");
        setRecvAdStatus(RecvAdStatus.ESendFullScreenEndedTrack);
        logger.writeDebug("-- onFullScreenAdEnded");
    }

    public final void onClickCloseButton()
    {
        logger.writeDebug("++ onClickCloseButton");
        setClkTrackStatus(ClickStatus.ESendFullScreenCloseTrack);
        logger.writeDebug("-- onClickCloseButton");
    }

    public final int getRefreshTime()
    {
        int time = 0;
        try
        {
            time = Integer.valueOf(mRefTime.toString());
        }
        catch(Exception exception) { }
        return time;
    }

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
                catch(Exception exception)
                {
                    logger.writeDebug(exception.toString());
                }
            }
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
                catch(Exception exception1)
                {
                    logger.writeDebug(exception1.toString());
                }
            }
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
                catch(Exception exception2)
                {
                    logger.writeDebug(exception2.toString());
                }
            }
            break;

        default:
            break;
        }
        if(message != null)
        {
            mMsgHandler.removeMessages(message.what);
        }
        return true;
    }

    @Override
    public void onClickBackground()
    {
        logger.writeDebug("++ onClickFullScreenAd");
        logger.writeDebug(new StringBuilder("++ open ").append(mAdClickUrl).append(" with browser").toString());
        AdEngine.getAdEngine().openBrowser(mAdClickUrl.toString());
        logger.writeDebug("-- open browser");
        // The own click report goes first; its third-party tracks follow it.
        setClkTrackStatus(ClickStatus.ESendFullScreenClkTrack);
        logger.writeDebug("-- onClickFullScreenAd");
    }

    @Override
    public void onHtmlPageLoaded()
    {
        sendMessage(17, "Displayd FullScreen Ad");
    }

    @Override
    public void onSendActevt(String s)
    {
        AdBootstrap.launch(new FullScreenReportTask(this, s), null);
    }

    @Override
    public void onTouchEvent(View view)
    {
        try
        {
            onClickBackground();
        }
        catch(Exception exception)
        {
            String s = "Failed to FullScreenAdActivity.onTouchEvent, err = " + exception.toString();
            logger.writeDebug(s);
        }
    }

    @Override
    protected String readFcParams()
    {
        return readFcParams("ixrilixFSFC.fc");
    }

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
                    String s = Utils.concatString(new Object[] {
                        mReportBaseUrl.toString(), "1", ",0,0,0", setupMaParams()
                    });
                    HttpUtil.checkUrl(s);
                    LogUtil.addLog("\u5f00\u59cb\u53d1\u9001\u5168\u5c4f\u70b9\u51fb\u6d88\u606f-->1");
                    logger.writeDebug(Utils.concatString(new Object[] {
                        "send ClkTrack to ", s
                    }));
                }
                catch(Exception exception)
                {
                    String s1 = Utils.concatString(new Object[] {
                        "Exceptions in onSendFullScreenClkTrack, err = ", exception.toString()
                    });
                    logger.writeDebug(s1);
                    Log.e("PromoSdkError", s1);
                }
                finally
                {
                    setClkTrackStatus(ClickStatus.ESendFullScreenClkThdTrack);
                    logger.writeDebug("-- onSendFullScreenClkTrack");
                }
                break;

            case ESendFullScreenClkThdTrack:
            {
                setClkTrackStatus(ClickStatus.EIdle);
                int size = mThdClkTrackList.size();
                logger.writeDebug(Utils.concatString(new Object[] {
                    "++ onSendFullScreenThdClkTrack, Size of list is ", size
                }));
                if(size > 0)
                {
                    try
                    {
                        String s = (String)mThdClkTrackList.get(size - 1);
                        mThdClkTrackList.removeLast();
                        HttpUtil.checkUrl(s);
                        logger.writeDebug(Utils.concatString(new Object[] {
                            "send FullScreenThdClkTrack to ", s
                        }));
                    }
                    catch(Exception exception1)
                    {
                        String s2 = Utils.concatString(new Object[] {
                            "Failed to onSendFullScreenThdClkTrack, err = ", exception1.toString()
                        });
                        logger.writeDebug(s2);
                        Log.e("PromoSdkError", s2);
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
                    String s = Utils.concatString(new Object[] {
                        mReportBaseUrl.toString(), "211", ",0,0,0", setupMaParams()
                    });
                    HttpUtil.checkUrl(s);
                    LogUtil.addLog("\u5f00\u59cb\u53d1\u9001\u5168\u5c4f\u5173\u95ed\u6d88\u606f-->1");
                    logger.writeDebug(Utils.concatString(new Object[] {
                        "send BtnClkTrack to ", s
                    }));
                }
                catch(Exception exception2)
                {
                    String s3 = Utils.concatString(new Object[] {
                        "Exceptions in onSendFullScreenCloseTrack, err = ", exception2.toString()
                    });
                    logger.writeDebug(s3);
                    Log.e("PromoSdkError", s3);
                }
                finally
                {
                    setClkTrackStatus(ClickStatus.ESendBtnThdClkTrack);
                    logger.writeDebug("-- onSendFullScreenCloseTrack");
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
            catch(InterruptedException interruptedexception) { }
        }
    }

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
                setRecvAdStatus(RecvAdStatus.EIdle);
                InputStream inputstream = null;
                try
                {
                    if(AdManager.getDebugMode())
                    {
                        String s = setupAdserverUrlFromConfig();
                        if(s != null)
                        {
                            logger.writeDebug(Utils.concatString(new Object[] {
                                "AdserverUrl:", s
                            }));
                            mAdspaceId.toString();
                            inputstream = HttpUtil.postRequest(AdConstants.serverUrl, s);
                        } else
                        {
                            inputstream = null;
                        }
                    } else
                    {
                        String s = setupAdserverUrl();
                        logger.writeDebug(Utils.concatString(new Object[] {
                            "AdserverUrl:", s
                        }));
                        mAdspaceId.toString();
                        inputstream = HttpUtil.postRequest("http://adserver.example/a.htm", s);
                    }
                    readAdserverInfoJson(inputstream);
                    if(mImgAddr.length() > 0)
                    {
                        imgMaterial = new BufferState(this);
                        imgMaterial.setBuffer(mImgAddr);
                    }
                    if(AdType.EAdJPG != mAdModel && AdType.EAdPNG != mAdModel && AdType.EAdGIF != mAdModel)
                    {
                        if(AdType.EAdHTML5 != mAdModel && AdType.EAdIHTML5 != mAdModel)
                        {
                            throw new XmlPullParserException("Invalidate mAdModel\uff0c\u53ef\u80fd\u56e0\u4e3a\u4e0d\u5728\u5e7f\u544a\u5b9a\u5411\u533a\u57df\uff0c\u6240\u4ee5FullScreen\u5e7f\u544a\u4f4d\u4e0a\u73b0\u5728\u6ca1\u6709\u53ef\u4f9b\u5c55\u793a\u7684\u5e7f\u544a");
                        }
                        String s = mImgAddr.toString();
                        if(s != null && !s.equals(""))
                        {
                            try
                            {
                                URL url = new URL(s);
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
                            catch(Exception exception1)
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
                        FileInputStream fileinputstream = null;
                        InputStreamReader inputstreamreader = null;
                        try
                        {
                            char ac[] = new char[(int)mContext.getFileStreamPath("ixrilixFSImgs.fc").length()];
                            fileinputstream = mContext.openFileInput("ixrilixFSImgs.fc");
                            inputstreamreader = new InputStreamReader(fileinputstream);
                            inputstreamreader.read(ac);
                            String s = new String(ac);
                            imgPathMap.clear();
                            for(String s1 : s.split("\n"))
                            {
                                int indexOf = s1.indexOf("|||");
                                String s2 = s1.substring(0, indexOf);
                                String s3 = s1.substring(indexOf + 3);
                                File file = new File(s3);
                                if(file.exists() && !Utils.isCachedFileTimeout(file.getName()))
                                {
                                    imgPathMap.put(s2, s3);
                                }
                            }
                        }
                        catch(Exception exception2)
                        {
                            logger.writeDebug(Utils.concatString(new Object[] {
                                "Exceptions in loadLocalFullScreenImgList , err = ", exception2.toString()
                            }));
                        }
                        finally
                        {
                            try
                            {
                                if(inputstreamreader != null)
                                {
                                    inputstreamreader.close();
                                }
                                if(fileinputstream != null)
                                {
                                    fileinputstream.close();
                                }
                                deleteUnusedImgFiles();
                            }
                            catch(IOException ioexception)
                            {
                                logger.writeDebug(Utils.concatString(new Object[] {
                                    "Exceptions in loadLocalBannerImgList , err = ", ioexception.toString()
                                }));
                            }
                        }
                        setRecvAdStatus(RecvAdStatus.EGetImgMaterial);
                    }
                    Utils.splitTrackUrl(mThdClkTrack.toString(), mThdClkTrackList);
                    Utils.splitTrackUrl(mThdImpTrack.toString(), mThdImpTrackList);
                    refreshDelay = 1;
                    impReported = false;
                }
                catch(Exception exception)
                {
                    String s4 = Utils.concatString(new Object[] {
                        "Exceptions in onReceiveFullScreenAd, err = ", exception.toString()
                    });
                    sendMessage(18, s4);
                    logger.writeDebug(s4);
                    Log.e("PromoSdkError", s4);
                }
                finally
                {
                    HttpUtil.closeStream(inputstream);
                    logger.writeDebug("-- onReceiveFullScreenAd");
                }
                break;
            }

            case EGetImgMaterial:
                getImgMaterial();
                break;

            case ERefreshAd:
                if(!keepAlive)
                {
                    stop();
                }
                logger.writeDebug("++ onRefreshAd");
                try
                {
                    Thread.sleep(refreshDelay * 1000);
                }
                catch(InterruptedException interruptedexception) { }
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
                    String s = Utils.concatString(new Object[] {
                        mReportBaseUrl.toString(), "210", ",0,0,0", setupMaParams()
                    });
                    HttpUtil.checkUrl(s);
                    LogUtil.addLog("\u5f00\u59cb\u53d1\u9001\u5168\u5c4f\u5c55\u793a\u6d88\u606f-->210");
                    logger.writeDebug(Utils.concatString(new Object[] {
                        "send FullScreenStartedTrack to ", s
                    }));
                }
                catch(Exception exception3)
                {
                    String s5 = Utils.concatString(new Object[] {
                        "Exceptions in onSendFullScreenStartedTrack, err = ", exception3.toString()
                    });
                    logger.writeDebug(s5);
                    Log.e("PromoSdkError", s5);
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
                    String s = Utils.concatString(new Object[] {
                        mReportBaseUrl.toString(), "2", ",0,0,0", setupMaParams()
                    });
                    HttpUtil.checkUrl(s);
                    logger.writeDebug(Utils.concatString(new Object[] {
                        "send FullScreenImpTrack to ", s
                    }));
                    LogUtil.addLog("\u5f00\u59cb\u53d1\u9001\u5168\u5c4f\u5370\u8c61\u6d88\u606f-->2");
                }
                catch(Exception exception4)
                {
                    String s6 = Utils.concatString(new Object[] {
                        "Exceptions in onSendFullScreenImpTrack, err = ", exception4.toString()
                    });
                    logger.writeDebug(s6);
                    Log.e("PromoSdkError", s6);
                }
                finally
                {
                    setRecvAdStatus(RecvAdStatus.ESendFullScreenThdImpTrack);
                    logger.writeDebug("-- onSendFullScreenImpTrack");
                }
                break;

            case ESendFullScreenThdImpTrack:
            {
                setRecvAdStatus(RecvAdStatus.EIdle);
                int size = mThdImpTrackList.size();
                logger.writeDebug(Utils.concatString(new Object[] {
                    "++ onSendFullScreenThdImpTrack, Size of list is ", size
                }));
                if(size > 0)
                {
                    try
                    {
                        String s = (String)mThdImpTrackList.get(size - 1);
                        mThdImpTrackList.removeLast();
                        HttpUtil.checkUrl(s);
                        logger.writeDebug(Utils.concatString(new Object[] {
                            "send FullScreenThdImpTrack to ", s
                        }));
                    }
                    catch(Exception exception5)
                    {
                        String s7 = Utils.concatString(new Object[] {
                            "Failed to onSendFullScreenThdImpTrack, err = ", exception5.toString()
                        });
                        logger.writeDebug(s7);
                        Log.e("PromoSdkError", s7);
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
                    String s = Utils.concatString(new Object[] {
                        mReportBaseUrl.toString(), "212", ",0,0,0", setupMaParams()
                    });
                    HttpUtil.checkUrl(s);
                    LogUtil.addLog("\u5f00\u59cb\u53d1\u9001\u5168\u5c4f\u7ed3\u675f\u6d88\u606f-->212");
                    logger.writeDebug(Utils.concatString(new Object[] {
                        "send FullScreenEndedTrack to ", s
                    }));
                }
                catch(Exception exception6)
                {
                    String s8 = Utils.concatString(new Object[] {
                        "Exceptions in onSendFullScreenEndedTrack, err = ", exception6.toString()
                    });
                    logger.writeDebug(s8);
                    Log.e("PromoSdkError", s8);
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
            catch(InterruptedException interruptedexception1) { }
        }
    }

    @Override
    protected void setupAdspaceId()
    {
        mAdspaceId.setLength(0);
        mAdspaceId.append(AdManager.getFullScreenAdspaceId());
    }

    @Override
    protected void writeFcParams(String s)
    {
        writeFcParams(s, "ixrilixFSFC.fc");
    }
}
