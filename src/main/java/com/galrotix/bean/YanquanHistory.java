/*
 * Wraps a Coupons object with a selection flag. Each call reads the bill image URL through
 * coupons.getBillInfo().
 */
package com.galrotix.bean;

public class YanquanHistory {
	private boolean bSel = false;
	private Coupons coupons;

	public YanquanHistory(Coupons _coupons) {
		coupons = _coupons;
		bSel = false;
	}

	public String getBillUrl() {
		return coupons.getBillInfo().getImgUrl();
	}

	/**
	 * Returns true when the bill image URL is non-empty. coupons must have been non-null at
	 * construction.
	 */
	public boolean getHasBill() {
		return coupons.getBillInfo().getImgUrl().equals("") ? false : true;
	}

	public boolean getSelState() {
		return bSel;
	}

	public void setSelState(boolean _bSel) {
		bSel = _bSel;
	}

	public Coupons getCoupons() {
		return coupons;
	}
}
