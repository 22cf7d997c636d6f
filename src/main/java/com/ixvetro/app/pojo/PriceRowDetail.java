/*
 * One row of a price table: a size name and three price columns named glaze, suede and fuzzing.
 * The prices are kept as strings, so no arithmetic is done on them here.
 */
package com.ixvetro.app.pojo;

public class PriceRowDetail {

	private String sizename;
	private String glazeprice;
	private String suedeprice;
	private String fuzzingprice;

	public String getSizename() {
		return sizename;
	}

	public void setSizename(String sizename) {
		this.sizename = sizename;
	}

	public String getGlazeprice() {
		return glazeprice;
	}

	public void setGlazeprice(String glazeprice) {
		this.glazeprice = glazeprice;
	}

	public String getSuedeprice() {
		return suedeprice;
	}

	public void setSuedeprice(String suedeprice) {
		this.suedeprice = suedeprice;
	}

	public String getFuzzingprice() {
		return fuzzingprice;
	}

	public void setFuzzingprice(String fuzzingprice) {
		this.fuzzingprice = fuzzingprice;
	}
}
