/*
 * Checked exception that carries a JSON object for AjaxAdviceCTR to serialize. Constructors set
 * "success" to false and, where a message is available, "msg".
 */
package com.lanrelin.exception.ajax;

import org.json.simple.JSONObject;

public class AjaxException extends Exception {
	private JSONObject json;
	public AjaxException() {
		this.json	= new JSONObject();
		json.put("success", false);
	}
	public AjaxException( String msg ) {
		super(msg);
		this.json	= new JSONObject();
		json.put("success", false);
		json.put("msg", msg);
	}
	public AjaxException( JSONObject json ) {
		// The given object is used as is, so no "success" key is added.
		this.json	= json;
	}
	public AjaxException( Exception e ) {
		// If e has no message, "msg" maps to null.
		super(e.getMessage());
		this.json	= new JSONObject();
		json.put("success", false);
		json.put("msg", e.getMessage());
	}
	@Override
	public String toString() {
		return json.toJSONString();
	}
	public String getJsonString() {
		return json.toJSONString();
	}
}
