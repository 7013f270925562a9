/*
 * Callbacks reporting an AQuery service call's start, its success with a result object, or its
 * error with the AjaxStatus.
 */
package com.bravimex.interfaces;

import com.androidquery.callback.AjaxStatus;

public interface OnAqueryServiceCompleted {
	public void onAqueryServiceError(String url, AjaxStatus status);
	public boolean onAqueryServiceStart(String message);
	public void onAqueryServiceSuccess(String url, Object object);
}
