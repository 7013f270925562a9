package com.bravimex.interfaces;

import com.androidquery.callback.AjaxStatus;

public interface OnAqueryServiceCompleted {
	public void onAqueryServiceError(String reason, AjaxStatus status);
	public boolean onAqueryServiceStart(String message);
	public void onAqueryServiceSuccess(String message, Object object);
}
