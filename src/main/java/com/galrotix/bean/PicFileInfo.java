/*
 * Pairs an image file's URL with its last-modified time.
 */
package com.galrotix.bean;

// 图片文件信息
public class PicFileInfo {
	public long lastModified; // 图片文件最后修改时间
	public String strUrl; // 图片文件的Url地址

	public PicFileInfo(long _lastModified, String _strUrl) {
		super();
		lastModified = _lastModified;
		strUrl = _strUrl;
	}
}
