package com.sunmi.scalelibrary;

import com.sunmi.electronicscaleservice.ScaleCallback;

public abstract class ScaleResult extends ScaleCallback.Stub {

	/**
	 * 获取称重数据
	 *
	 * @param weight_raw 原始称重值
	 * @param weight     称重值
	 * @param tag        标志位 <b>bit1</b>:
	 *                   稳定标志(true-稳定)<br>
	 *                   <br>
	 *                   <b>bit2-bit5</b>:状态标志，依次传给 getStatus<br>
	 */
	@Override
	public void getData(int weight_raw, int weight, int tag) {
		// Stability is bit 0x01. The four status flags are 0x02, 0x04, 0x08 and 0x10, passed in
		// that order.
		getResult(weight_raw, weight, (tag & 0x01) == 1);
		getStatus((tag & 0x02) > 0, (tag & 0x04) > 0, (tag & 0x08) > 0,
				(tag & 0x10) > 0);
	}
	
	/**
	 * 获取金额数据
	 *
	 * @param unitPrice   单价
	 * @param weight      称重值
	 * @param weightFlag  称重数据标志位
	 * @param total       总金额
	 * @param totalStatus 金额标志位 bit1、bit2 依次作为两个布尔参数传出；
	 *                    bit3-bit5 (0x1c) 有任一位为 1 时不回调
	 */
	@Override
	public void getPrice(int unitPrice, int weight, int weightFlag, String total,
			String priceStatus, int totalStatus) {
		// Any of 0x04, 0x08 or 0x10 drops the callback. For example, 0x03 delivers both flags as
		// true, while 0x05 delivers nothing.
		if ((0x1c & totalStatus) == 0) {// 价格有效
			this.getPrice(unitPrice, weight, weightFlag, total, priceStatus,
					(totalStatus & 0x01) == 1, (totalStatus & 0x02) == 2);
		}
	}

	public abstract void getResult(int weight_raw, int weight, boolean stability);

	public abstract void getStatus(boolean err, boolean sign, boolean overload,
			boolean isZero);

	public abstract void getPrice(int unitPrice, int weight, int weightFlag,
			String total, String priceStatus, boolean isNegativeTotal,
			boolean isOverflow);

	@Override
	public void error(int errorCode) {

	}

}
