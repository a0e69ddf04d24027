/*
 * A LinearLayout that shows one piece of ad content at a time: a still bitmap or GIF in a
 * GifImageView, a line of text drawn into a bitmap, or a web page in its own AdWebView. showGif,
 * showBitmapAnimated and the two page loaders replace the single child and play a random
 * AnimationManager animation. Showing the page registers the web view's sensors, and going back to
 * the image view unregisters them.
 */
package com.cc.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrilix.AnimatedImage;
import com.ixrilix.Utils;
import com.ixrilix.controllers.AdViewController;
import com.cc.views.animations.AnimationManager;

import java.util.Timer;

/**
 * 所有内容的展示容器
 * 
 */
public final class ContentView extends LinearLayout {
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Reused across showText calls and reset each time.
	 */
	private StringBuffer textBuffer = new StringBuffer();

	private Matrix matrix = new Matrix();
	/**
	 * ENONE until the first show call; showBitmap, showGif and showText update it, but the page
	 * loaders do not.
	 */
	private ContentType contentType = ContentType.ENONE;

	private int textColor = Color.WHITE;

	private int backgroundColor = Color.BLACK;

	/**
	 * The last image shown; showWebView recycles it, so it must not be drawn again after a page is
	 * loaded.
	 */
	private Bitmap bitmap = null;

	private Paint paint = null;
	private Typeface typeface = null;
	private AnimatedImage gifSource= null;
	private Timer timer = null;

	public AdWebView sharedWebView = null;

	/**
	 * Also displays text, which showText renders into a bitmap first.
	 */
	private GifImageView gifView = null;

	/**
	 * 当前展示的广告
	 */
	AdView adView = null;
	
	/**
	 * 当前 AdViewController
	 */
	AdViewController controller = null;

	/**
	 * 视图构造函数
	 * 
	 * @param context
	 */
	public ContentView(Context context) {
		super(context);
		initViews(context);
		// Only this constructor makes the view focusable and clickable.
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setClickable(true);
	}

	/**
	 * 视图构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public ContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * 设置当前gif view
	 */
	private void showGifView() {
		this.removeAllViews();
		addView(gifView);
		postInvalidate();
		// Pairs with registerSensor in showWebView, so sensors stay active only while the page is
		// the visible child.
		sharedWebView.unregisterSensor();

	}

	/**
	 * 初始化this实例的配置
	 * 
	 * @param context
	 */
	private void initViews(Context context) {

		layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		typeface = Typeface.create("宋体", Typeface.BOLD);
		
		gifView = new GifImageView(context);
		gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		gifView.setOnTouchListener(new ContentTouchListener(this));

		// Each ContentView has its own web view, so two banners can show pages at once.
		sharedWebView = new AdWebView(context);
		// adView is still null at this point; setAdView passes the real ad later.
		sharedWebView.setActionButtonView(this.adView);
		sharedWebView.setLayoutParams(layoutParams);
		

		gifView.setLayoutParams(layoutParams);
		addView(gifView);
		
		
	}

	/**
	 * 设定文字颜色
	 * 
	 * @param color
	 */
	public final void setTextColor(int color) {
		this.textColor = color;
	}
	/**
	 * 设定背景颜色
	 */
	@Override
	public final void setBackgroundColor(int color) {
		this.backgroundColor = color;
		// Also stored for showText, which fills its bitmap with this colour.
		this.gifView.setBackgroundColor(color);
	}

	/**
	 * 展示 网页,对展示细节的补充
	 */
	private void showWebView() {
		this.removeAllViews();
		// The image child is removed first, then its bitmap and GIF source are freed.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		if (gifSource != null) {
			gifSource.recycle();
			gifSource = null;
		}
		this.addView(sharedWebView);
		
		// 注册传感器支持
		sharedWebView.registerSensor();
	}

	/**
	 * 展示图片内容
	 * 
	 * @param bitmap
	 */
	protected final void showBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		contentType = ContentType.EIMG;
		// Sets the image without swapping the child or animating, so it shows only if gifView is
		// already the current child.
		Utils.setSuitableBitmap(gifView, this.bitmap);
		

	}
	/**
	 * 设置字体
	 */
	public final void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}
	/**
	 * 设置当前ViewController
	 * @param ctrl
	 */
	public final void setController(AdViewController ctrl) {
		this.controller = ctrl;
	}

	/**
	 * 展示gif动画
	 * 
	 * @param source
	 */
	protected final void showGif(AnimatedImage source) {

		this.gifSource = source;
		this.showGifView();
		gifView.setGifDecoder(gifSource);
		contentType = ContentType.EGIF;
		// Animates only if the decoder produced a first-frame bitmap.
		animateIn(gifView.getBitmap());


	}

	/**
	 * 设置当前view展示的广告
	 * @param ad
	 */
	public final void setAdView(AdView ad) {
		this.adView = ad;
		sharedWebView.setActionButtonView(ad);
	}

	/**
	 * 播放随机动画过度到该视图
	 * 
	 * @param destination
	 *            展示的内容
	 */
	private void animateIn(Bitmap destination) {

		if (destination != null) {
			AnimationManager.playRandomAnimation(this);
		}

	}

	/**
	 * 网页
	 * 
	 * @param url
	 */
	protected final void loadWebUrl(String url) {
		showWebView();
		if(url.length()>0){
			if (url.indexOf("?") == -1) {
				url += "?1=1";
			}
			url += "&sensor=1&display=android";
		}
			
		if(this.controller != null){
			sharedWebView.setController(controller);
		}
		// Marks the page as not loaded before the new load starts.
		sharedWebView.setLoaded(false);
		sharedWebView.loadUrl(url);

		AnimationManager.playRandomAnimation(this);
	}

	/**
	 * 展示动画
	 */
	protected final void showBitmapAnimated(Bitmap bit) {

		this.showGifView();

		this.bitmap = bit;
		contentType = ContentType.EIMG;
		Utils.setSuitableBitmap(gifView, this.bitmap);
		animateIn(this.bitmap);

	}

	/**
	 *  网页
	 * @param url
	 */
	protected final void loadWebPage(String url) {
		// Follows the same steps as loadWebUrl.
		this.showWebView();
		if(url.length()>0){
			if (url.indexOf("?") == -1) {
				url += "?1=1";
			}
			url += "&sensor=1&display=android";
		}
			
		if(this.controller != null){
			sharedWebView.setController(controller);
		}
		sharedWebView.setLoaded(false);
		sharedWebView.loadUrl(url);

		AnimationManager.playRandomAnimation(this);
	}

	/**
	 * 展示相应的文字内容
	 * 
	 * @param text
	 */
	protected final void showText(String text) {

		textBuffer.setLength(0);
		textBuffer.append(text);
		// 当前的内容的类型
		contentType = ContentType.ETXT;
		if (paint == null) {
			paint = new Paint();

		}

		// Sizes the bitmap from the view's current bounds, so the view must already be laid out; a
		// zero width or height makes createBitmap throw.
		Rect rect = new Rect();
		this.getHitRect(rect);

		Bitmap b = Bitmap.createBitmap(rect.width(), rect.height(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(b);
		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);

		canvas.drawRect(0, 0, rect.width(), rect.height(), paint);
		paint.setColor(textColor);
		paint.setTypeface(typeface);
		// Centres the text horizontally and puts its baseline at mid-height. For example, with a
		// 320 x 50 bitmap and 120 px of text, x = 100 and the baseline is at 25, so the text sits
		// just above centre.
		canvas.drawText(textBuffer.toString(), (rect.width() - paint
				.measureText(text)) / 2, rect.height() / 2, paint);

		showBitmapAnimated(b);

	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
}
