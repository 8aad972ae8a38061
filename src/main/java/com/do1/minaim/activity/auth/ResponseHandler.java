/*
 * Callback interface: implementers receive a ResultObject through dataSuccess.
 */
package com.do1.minaim.activity.auth;

import com.do1.minaim.parent.callback.ResultObject;

public interface ResponseHandler{
	void dataSuccess(ResultObject result);
}
