/*
 * Describes one folder offered by the picture folder picker. The display name is derived from the
 * path, and only setDir recomputes it, so it stays empty until setDir is called.
 */
package com.galrotix.circle.pictureselecter;

/**
 * 一个图片文件夹: path, first picture (cover), picture count, and whether it is the one shown.
 */
public class ImageFloder
{
	/**
	 * 图片的文件夹路径
	 */
	private String dir = "";

	/**
	 * 第一张图片的路径
	 */
	private String firstImagePath = "";

	/**
	 * 文件夹的名称(路径的最后一段)
	 */
	private String name = "";

	/**
	 * 图片的数量
	 */
	private int count;

	/**
	 * 是否代表"全部图片"
	 */
	private boolean isTotalDir;

	/**
	 * 是否是当前选中的文件夹
	 */
	private boolean isDirChoose;

	/**
	 * isTotalDir is fixed here; it has no setter.
	 */
	public ImageFloder(boolean _isTotalDir)
	{
		isTotalDir = _isTotalDir;
	}

	public String getDir()
	{
		return dir;
	}

	public void setDir(String dir)
	{
		this.dir = dir;
		// Example: "/sdcard/DCIM/Camera" has its last slash at index 12, so name is "Camera". With
		// no slash, lastIndexOf is -1 and the whole path becomes the name; a trailing slash gives
		// an empty name.
		int lastIndexOf = this.dir.lastIndexOf("/");
		this.name = this.dir.substring(lastIndexOf + 1);
	}

	public String getFirstImagePath()
	{
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath)
	{
		this.firstImagePath = firstImagePath;
	}

	public String getName()
	{
		return name;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public boolean isTotalDir()
	{
		return isTotalDir;
	}

	public boolean isDirChoose()
	{
		return isDirChoose;
	}

	public void setDirChoose(boolean isDirChoose)
	{
		this.isDirChoose = isDirChoose;
	}
}
