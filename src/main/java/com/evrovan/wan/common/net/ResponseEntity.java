package com.evrovan.wan.common.net;

/**
 * What a transaction's parseData makes of an answer: code 200 goes to onSuccess, any other to
 * onFailure.
 */
public class ResponseEntity {

	private int code;
	private String msg;
	/**
	 * Typed as Object, so the reader casts it to the type the producer stored.
	 */
	private Object data;

	public ResponseEntity(int code, String msg, Object data) {
		this.code = code;
		this.msg = msg;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Object getData() {
		return data;
	}
}
