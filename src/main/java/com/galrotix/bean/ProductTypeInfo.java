/*
 * Holds one product category row, set through the constructor and setChildProducts; no getters
 * exist, so nothing here reads the values back.
 */
package com.galrotix.bean;

import java.util.ArrayList;

/**
 * 产品(服务)分类：名称、图片、数量、是否展开，以及分类下的产品名。
 */
public class ProductTypeInfo {
	private String name = "";
	private String imgUrl = "";
	private int count = 0;
	private boolean bExpanded = false;
	private ArrayList<String> childProducts = new ArrayList<String>();

	public ProductTypeInfo(String _name, String _imgUrl, int _count, boolean _bExpanded)
	{
		name = _name;
		imgUrl = _imgUrl;
		count = _count;
		bExpanded = _bExpanded;
	}

	public void setChildProducts(ArrayList<String> _childProducts)
	{
		// Keeps the caller's list itself, not a copy.
		childProducts = _childProducts;
	}
}
