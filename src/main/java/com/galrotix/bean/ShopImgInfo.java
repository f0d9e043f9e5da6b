/*
 * Pairs one shop image URL with its display name, both fixed at construction.
 */
package com.galrotix.bean;

public class ShopImgInfo {
	private String imgUrl = "";
	private String imgName = "";

	public ShopImgInfo(String _imgUrl, String _imgName)
	{
		imgUrl = _imgUrl;
		imgName = _imgName;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public String getName()
	{
		return imgName;
	}
}
