/*
 * Stand-in for the Alipay SDK's PayTask (a billing service that can't be had here). It never
 * reaches a payment service: pay() always answers unpaid (result status 6001, cancelled) unless a
 * test itself calls setResultStatus.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** For tests only: the status that pay() answers next. */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	/**
	 * Both arguments are ignored here; Alipay's own pay() submits orderInfo for payment.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={" + resultStatus + "};memo={};result={}";
	}
}
