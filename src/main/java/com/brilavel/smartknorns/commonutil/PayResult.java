package com.brilavel.smartknorns.commonutil;

// The outcome of a payment: its status code and result text.
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String resultStatus, String result) {
		this.resultStatus = resultStatus;
		this.result = result;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
