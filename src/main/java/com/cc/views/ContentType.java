/*
 * Kinds of content to display, given as four constants.
 */
package com.cc.views;

enum ContentType {
ETXT, EIMG, EGIF, ENONE;
}

//要显示的内容类型
