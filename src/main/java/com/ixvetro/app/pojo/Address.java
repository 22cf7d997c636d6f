/*
 * Holds a delivery address: the receiver, phone numbers, street text, and the province, city and
 * county, each as both an id and a name. It is Serializable, so it can travel as an Intent extra.
 * getFullAddress is its only derived value.
 */
package com.ixvetro.app.pojo;

import java.io.Serializable;

public class Address implements Serializable {

	private long id;
	private String reciever;
	private String address;
	private String mobile;
	private String tel;
	/**
	 * Each region level is kept as an id and a display name, and only the names feed
	 * getFullAddress.
	 */
	private int provinceId;
	private String provinceName;
	private int cityId;
	private String cityName;
	private int countyId;
	private String countyName;
	private int isUsed;

	/**
	 * 省、市、县和街道地址连在一起
	 */
	public String getFullAddress() {
		// The parts are joined with no separator; province "P", city "C", county "X" and address
		// "No. 1" give "PCXNo. 1".
		return provinceName + cityName + countyName + address;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getReciever() {
		return reciever;
	}

	public void setReciever(String reciever) {
		this.reciever = reciever;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getCountyId() {
		return countyId;
	}

	public void setCountyId(int countyId) {
		this.countyId = countyId;
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public int getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(int isUsed) {
		this.isUsed = isUsed;
	}
}
