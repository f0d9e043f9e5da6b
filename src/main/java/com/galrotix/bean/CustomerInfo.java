/*
 * Holds one shop customer for the customer list: avatar, phone, first-char group key, a display
 * name that prefers the remark, skin tag ids, and a selection flag the UI toggles. Only customerId
 * takes part in equality.
 */
package com.galrotix.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店客户。customerId 相同视为同一客户(列表用 LinkedHashSet 去重)。
 */
public class CustomerInfo {
	private String customerId = "";
	private String userId = "";
	private String nickName = "";
	private String remark = "";
	private String icon = "";
	private String mobile = "";
	private String spell = "";   // 首字母分组，如 "A"、"#"
	/**
	 * Grows with each addTagIds call; duplicate ids are kept.
	 */
	private List<Integer> tagIds = new ArrayList<Integer>();
	private boolean bSel = false;

	public CustomerInfo(String _customerId, String _userId, String _nickName, String _remark, String _icon, String _mobile, String _spell)
	{
		customerId = _customerId;
		userId = _userId;
		nickName = _nickName;
		remark = _remark;
		icon = _icon;
		mobile = _mobile;
		spell = _spell;
	}

	/**
	 * 加入肤质标签 id，可以是 JSON 数组文本 "[1,3]"，也可以是单个 id "9"
	 */
	public void addTagIds(String strTagIds)
	{
		// Example: "[1, 3]" becomes "1, 3", which splits to "1" and " 3" and adds 1 and 3. "[]"
		// leaves one empty piece, which the check below skips. A non-numeric piece makes
		// Integer.valueOf throw NumberFormatException, after earlier pieces were already added.
		for (String id : strTagIds.replace("[", "").replace("]", "").split(",")) {
			if (!id.trim().isEmpty()) {
				tagIds.add(Integer.valueOf(id.trim()));
			}
		}
	}

	public List<Integer> getTagIds()
	{
		// Returns the live list, so a caller's changes alter this customer's tags.
		return tagIds;
	}

	public String getCustomerId()
	{
		return customerId;
	}

	public String getImgUrl()
	{
		return icon;
	}

	public String getPhone()
	{
		return mobile;
	}

	public String getFirstChar()
	{
		return spell;
	}

	/** 有备注时显示备注，否则显示昵称 */
	public String getRemarkNameFirst()
	{
		// remark must not be null, since isEmpty is called on it.
		return remark.isEmpty() ? nickName : remark;
	}

	public boolean getSel()
	{
		return bSel;
	}

	public void setSel(boolean _bSel)
	{
		bSel = _bSel;
	}

	/** 切换选中状态 */
	public void setSel()
	{
		bSel = !bSel;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof CustomerInfo && customerId.equals(((CustomerInfo) o).customerId);
	}

	@Override
	public int hashCode()
	{
		return customerId.hashCode();
	}
}
