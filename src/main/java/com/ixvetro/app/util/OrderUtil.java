/*
 * Turns order data into display text: state names by index, the pay action for unpaid items, the
 * joined address and the delivery line.
 */
package com.ixvetro.app.util;

import com.ixvetro.app.pojo.Order;
import com.ixvetro.app.pojo.OrderItem;

/**
 * 订单状态、操作、地址和物流信息的显示文字
 */
public class OrderUtil {

	public static final int STATE_NOPAY = 0;

	/**
	 * Indexed by the order's state, so a state must lie in 0 to 4.
	 */
	private static final String[] STATES = { "未付款", "已付款", "已发货", "已完成", "已取消" };

	public static String getState(Order order) {
		return STATES[order.getState()];
	}

	public static String getState(OrderItem item) {
		return STATES[item.getState()];
	}

	/**
	 * 可以付款的订单返回按钮文字，其余返回 null
	 */
	public static String getOperate(OrderItem item) {
		return item.getState() == STATE_NOPAY ? "去付款" : null;
	}

	public static String getAddress(Order order) {
		return order.getProvinceName() + order.getCityName() + order.getCountyName()
				+ order.getAddress();
	}

	public static String getDeliveryInfo(Order order) {
		// A null or empty waybill number means the order has not yet shipped.
		if (order.getWaybillNo() == null || order.getWaybillNo().isEmpty()) {
			return "尚未发货";
		}
		return order.getDeliveryName() + " 运单号：" + order.getWaybillNo();
	}
}
