/*
 * Reads an ad server's XML reply with a pull parser into one string field per known tag, then
 * hands the values back through caller-supplied StringBuffers. Call setListener and parse before
 * writeXml: writeXml uses the logger without a null check, and without a parse every field is
 * still the empty string. writeXml URL-decodes most values as it copies them out, may replace the
 * type with the image type, and finally logs a rebuilt XML document made from the values.
 */
package com.ixrilix;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class AdserverParser {
	/**
	 * Every field starts as the empty string, so a tag missing from the reply yields "" in the
	 * output buffers and never null.
	 */
	private String adVersion = "";
	private String type = "";
	private String clickUrl = "";
	private String redirectBaseUrl = "";
	private String impressionTrackUrl = "";
	private String clickTrackUrl = "";
	private String fillCount = "";
	private String refreshTime = "";
	private String screenAction = "";
	private String screenCode = "";
	private String spType = "";
	private String imageUrl = "";
	private String imageType = "";
	private String text = "";
	private String buttonType = "";
	private String buttonX = "";
	private String buttonY = "";
	private String buttonWidth = "";
	private String buttonHeight = "";
	private String customClickUrl = "";
	private String downloadUrl = "";
	private String smsNumber = "";
	private String smsBody = "";
	private String callNumber = "";
	
	private String fullScreenUrl = "";
	private String fullScreenClickUrl = "";
	private String fullScreenImpressionUrl = "";
	private String fullScreenClickTrack = "";
	
	private String preloadUrl = "";
	private String preloadImpressionUrl = "";
	private String preloadImpression = "";
	private String preloadClickImpression = "";

	/**
	 * Set through setListener; writeXml writes its debug dump here without a null check.
	 */
	private FileLogger logger;

	public final void setListener(FileLogger listener) {
		this.logger = listener;
	}

	/**
	 * Walks events until END_DOCUMENT and acts only on start tags; tag names match
	 * case-insensitively, unknown tags are skipped, and a repeated tag keeps its last value.
	 */
	public final void parse(InputStream stream) throws IOException,
			XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(stream, "utf-8");
		int event = parser.getEventType();
		String nodeName;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				nodeName = parser.getName();
				if (nodeName.equalsIgnoreCase("ac")) {
					// Takes the first attribute by position, whatever its name, as the version.
					adVersion = parser.getAttributeValue(0);
				} else if (nodeName.equalsIgnoreCase("type")) {
					// nextText returns the element's text and leaves the parser on its end tag,
					// which the next() at the foot of the loop then steps past.
					this.type = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("cu")) {
					this.clickUrl = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("rbu")) {
					this.redirectBaseUrl = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("itu")) {
					this.impressionTrackUrl = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("ctu")) {
					this.clickTrackUrl = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("fc")) {
					this.fillCount = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("rt")) {
					this.refreshTime = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("sa")) {
					this.screenAction = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("sc")) {
					this.screenCode = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("sptype")) {
					this.spType = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("txt")) {
					this.text = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("img")) {
					// The attribute must be read before nextText, because nextText moves the
					// parser off the start tag, where attributes are available.
					this.imageType = parser.getAttributeValue(0);
					this.imageUrl = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("btn")) {
					// Five attributes are read by position, so the reply must list them in the
					// order type, x, y, width, height; the element's text is not consumed, so
					// nested children such as curl, down, sms and call reach their own branches on
					// later events.
					this.buttonType = parser.getAttributeValue(0);
					this.buttonX = parser.getAttributeValue(1);
					this.buttonY = parser.getAttributeValue(2);
					this.buttonWidth = parser.getAttributeValue(3);
					this.buttonHeight = parser.getAttributeValue(4);
				} else if (nodeName.equalsIgnoreCase("curl")) {
					this.customClickUrl = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("down")) {
					this.downloadUrl = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("sms")) {
					String sms = parser.nextText();
					// Splits at the first colon only: "12345:Hi:there" gives number "12345" and
					// body "Hi:there"; text without a colon leaves both fields unchanged.
					int index = sms.indexOf(":");
					if (-1 != index) {
						smsNumber = sms.substring(0, index);
						smsBody = sms.substring(index + 1);
					}
				} else if (nodeName.equalsIgnoreCase("call")) {
					this.callNumber = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("fsurl")) {
					this.fullScreenUrl = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("fscurl")) {
					this.fullScreenClickUrl = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("fsimp")) {
					this.fullScreenImpressionUrl = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("fsclk")) {
					this.fullScreenClickTrack = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("prurl")) {
					this.preloadUrl = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("prsimp")) {
					this.preloadImpressionUrl = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("preimp")) {
					this.preloadImpression = parser.nextText();
				} else if (nodeName.equalsIgnoreCase("prcimp")) {
					this.preloadClickImpression = parser.nextText();
				}
				break;
			}
			event = parser.next();
		}
	}

	/**
	 * Appends each parsed value to the matching buffer instead of replacing it, so callers should
	 * pass empty buffers. The version, type, fillCount, refreshTime, button values, sms parts and
	 * call number are copied raw, and everything else is URL-decoded.
	 */
	public final void writeXml(StringBuffer adVersion, StringBuffer type,
			StringBuffer clickUrl, StringBuffer redirectBaseUrl,
			StringBuffer impressionTrackUrl, StringBuffer clickTrackUrl,
			StringBuffer fillCount, StringBuffer refreshTime,
			StringBuffer screenAction, StringBuffer screenCode,
			StringBuffer spType, StringBuffer imageUrl, StringBuffer text,
			StringBuffer buttonType, StringBuffer buttonX,
			StringBuffer buttonY, StringBuffer buttonWidth,
			StringBuffer buttonHeight, StringBuffer customClickUrl,
			StringBuffer downloadUrl, StringBuffer smsNumber,
			StringBuffer smsBody, StringBuffer callNumber,
			StringBuffer fullScreenUrl, StringBuffer fullScreenClickUrl,
			StringBuffer fullScreenImpressionUrl, StringBuffer fullScreenClickTrack,
			StringBuffer preloadUrl, StringBuffer preloadImpressionUrl,
			StringBuffer preloadImpression, StringBuffer preloadClickImpression
			) throws UnsupportedEncodingException {
		adVersion.append(this.adVersion);
		type.append(this.type);
		// URL decoding turns escapes and plus signs into characters, so "%2Fclick%3Fid%3D7+a"
		// becomes "/click?id=7 a". A malformed escape makes URLDecoder.decode throw
		// IllegalArgumentException after the earlier buffers have already been filled.
		clickUrl.append(URLDecoder.decode(this.clickUrl, "utf-8"));
		redirectBaseUrl.append(URLDecoder.decode(this.redirectBaseUrl, "utf-8"));
		impressionTrackUrl.append(URLDecoder.decode(this.impressionTrackUrl,
				"utf-8"));
		clickTrackUrl
				.append(URLDecoder.decode(this.clickTrackUrl, "utf-8"));
		fillCount.append(this.fillCount);
		refreshTime.append(this.refreshTime);
		screenAction.append(URLDecoder.decode(this.screenAction, "utf-8"));
		screenCode.append(URLDecoder.decode(this.screenCode, "utf-8"));
		spType.append(URLDecoder.decode(this.spType, "utf-8"));
		text.append(URLDecoder.decode(this.text, "utf-8"));
		imageUrl.append(URLDecoder.decode(this.imageUrl, "utf-8"));
		// The test reads the whole buffer, so it matches only when the buffer was empty before the
		// append. For type "IMG" with <img type="gif">, the buffer ends as "gif".
		if (type.toString().compareToIgnoreCase("img") == 0
				|| type.toString().compareToIgnoreCase("fs") == 0
				|| type.toString().compareToIgnoreCase("html5") == 0) {
			type.setLength(0);
			// The image type attribute is decoded too, so "image%2Fpng" becomes "image/png".
			type.append(URLDecoder.decode(this.imageType, "utf-8"));
		} 
		buttonType.append(this.buttonType);
		buttonX.append(this.buttonX);
		buttonY.append(this.buttonY);
		buttonWidth.append(this.buttonWidth);
		buttonHeight.append(this.buttonHeight);
		customClickUrl.append(URLDecoder.decode(this.customClickUrl, "utf-8"));
		downloadUrl.append(URLDecoder.decode(this.downloadUrl, "utf-8"));
		smsNumber.append(this.smsNumber);
		smsBody.append(this.smsBody);
		callNumber.append(this.callNumber);
		fullScreenUrl.append(URLDecoder.decode(this.fullScreenUrl, "utf-8"));
		fullScreenClickUrl.append(URLDecoder.decode(this.fullScreenClickUrl, "utf-8"));
		fullScreenImpressionUrl.append(URLDecoder.decode(this.fullScreenImpressionUrl, "utf-8"));
		fullScreenClickTrack.append(URLDecoder.decode(this.fullScreenClickTrack, "utf-8"));
		preloadUrl.append(URLDecoder.decode(this.preloadUrl, "utf-8"));
		preloadImpressionUrl.append(URLDecoder.decode(this.preloadImpressionUrl, "utf-8"));
		preloadImpression.append(URLDecoder.decode(this.preloadImpression, "utf-8"));
		preloadClickImpression.append(URLDecoder.decode(this.preloadClickImpression, "utf-8"));

		// The dump mixes sources: type, URLs and text come from the decoded buffers, while the
		// version, img type attribute and button values come from the raw fields. It is therefore
		// not the reply byte for byte.
		logger.writeDebug("Xml from Adserver:");
		logger.writeDebug("<?xml version=\"1.0\"?>");
		logger.writeDebug(Utils.concatString("<ac ver=\"", this.adVersion, "\">"));
		logger.writeDebug(Utils.concatString("    <type>", type.toString(), "</type>"));
		logger.writeDebug(Utils.concatString("    <cu>", clickUrl.toString(), "</cu>"));
		logger.writeDebug(Utils.concatString("    <rbu>", redirectBaseUrl.toString(), "</rbu>"));
		logger.writeDebug(Utils.concatString("    <itu>", impressionTrackUrl.toString(), "</itu>"));
		logger.writeDebug(Utils.concatString("    <ctu>", clickTrackUrl.toString(), "</ctu>"));
		logger.writeDebug(Utils.concatString("    <fc>", fillCount.toString(), "</fc>"));
		logger.writeDebug(Utils.concatString("    <rt>", refreshTime.toString(), "</rt>"));
		logger.writeDebug(Utils.concatString("    <sa>", screenAction.toString(), "</sa>"));
		logger.writeDebug(Utils.concatString("    <sc>", screenCode.toString(), "</sc>"));
		logger.writeDebug(Utils.concatString("    <sptype>", spType.toString(), "</sptype>"));
		logger.writeDebug(Utils.concatString("    <txt>", text.toString(), "</txt>"));
		logger.writeDebug(Utils.concatString("    <img type=\"", imageType.toString(), "\">", imageUrl.toString(), "</img>"));
		// The video element is always logged empty; nothing is parsed for it.
		logger.writeDebug("    <video type=\"\"></video>");
		logger.writeDebug(Utils.concatString("    <btn type=\"", this.buttonType, "\" x=\"",
				this.buttonX, "\" y=\"", this.buttonY, "\" w=\"", this.buttonWidth, "\" h=\"", this.buttonHeight,  "\">"));
		logger.writeDebug(Utils.concatString("    <curl>", customClickUrl, "</curl>"));
		logger.writeDebug(Utils.concatString("    <down>", downloadUrl, "</down>"));
		// Logged as number:body, so a reply without an sms tag shows a bare colon.
		logger.writeDebug(Utils.concatString("    <sms>",
				smsNumber, ":" + smsBody, "</sms>"));
		logger.writeDebug(Utils.concatString("    <call>", callNumber, "</call>"));
		// The btn element is closed only after curl, down, sms and call, so the dump nests them
		// inside btn.
		logger.writeDebug("    </btn>");
		logger.writeDebug("    <fsad>");
		logger.writeDebug(Utils.concatString("    <fsurl>", fullScreenUrl.toString(), "</fsurl>"));
		logger.writeDebug(Utils.concatString("    <fscurl>", fullScreenClickUrl.toString(), "</fscurl>"));
		logger.writeDebug(Utils.concatString("    <fsimp>", fullScreenImpressionUrl.toString(), "</fsimp>"));
		logger.writeDebug(Utils.concatString("    <fsclk>", fullScreenClickTrack.toString(), "</fsclk>"));
		// The four preload values are returned in their buffers but left out of this dump.
		logger.writeDebug("    </fsad>");
		logger.writeDebug("</ac>");
	}
}
