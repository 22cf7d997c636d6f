/*
 * A full order record: identifiers, a text detail, four money amounts, times kept as strings, a
 * numeric state, the recipient, the delivery address split into parts, the delivery name and the
 * waybill number. It has no logic, and every field is read and written through plain accessors.
 * Unlike Address it is not Serializable, so it cannot be put into an Intent as a Serializable
 * extra.
 */
package com.ixvetro.app.pojo;

import java.math.BigDecimal;

public class Order {

	/**
	 * orderId is a numeric key, while billId is a separate string identifier.
	 */
	private long orderId;
	private String billId;
	private String detail;
	/**
	 * All amounts are BigDecimal, so decimal values are held exactly rather than as binary
	 * floating point.
	 */
	private BigDecimal totalPrice;
	private BigDecimal fee;
	private BigDecimal cheapPrice;
	private BigDecimal realPrice;
	/**
	 * createTime and deliveryTime are plain strings, and nothing here parses them.
	 */
	private String createTime;
	private String shipname;
	private String mobilePhone;
	private String deliveryTime;
	/**
	 * state is a bare int whose values this class does not define.
	 */
	private int state;
	/**
	 * The address is split the same way as in Address, but with names only and no region ids.
	 */
	private String provinceName;
	private String cityName;
	private String countyName;
	private String address;
	private String deliveryName;
	private String waybillNo;

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getBillId() {
		return billId;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public BigDecimal getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(BigDecimal totalPrice) {
		this.totalPrice = totalPrice;
	}

	public BigDecimal getFee() {
		return fee;
	}

	public void setFee(BigDecimal fee) {
		this.fee = fee;
	}

	public BigDecimal getCheapPrice() {
		return cheapPrice;
	}

	public void setCheapPrice(BigDecimal cheapPrice) {
		this.cheapPrice = cheapPrice;
	}

	public BigDecimal getRealPrice() {
		return realPrice;
	}

	public void setRealPrice(BigDecimal realPrice) {
		this.realPrice = realPrice;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getShipname() {
		return shipname;
	}

	public void setShipname(String shipname) {
		this.shipname = shipname;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDeliveryName() {
		return deliveryName;
	}

	public void setDeliveryName(String deliveryName) {
		this.deliveryName = deliveryName;
	}

	public String getWaybillNo() {
		return waybillNo;
	}

	public void setWaybillNo(String waybillNo) {
		this.waybillNo = waybillNo;
	}
}
