/*
 * Sends HTTP requests through AQuery and reports each outcome to one OnAqueryServiceCompleted
 * listener, either the host context or a fragment. A caller may pass a progress message, which
 * first goes to the listener's start hook; a false reply there cancels the request before it is
 * sent. When the response arrives, a non-null body goes to the success hook and a null one goes to
 * the error hook along with the AjaxStatus.
 */
package com.bravimex.controller;

import android.content.Context;
import android.util.Log;

import com.bravimex.fragments.ParentFragment;
import com.bravimex.interfaces.OnAqueryServiceCompleted;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

public class AqueryTask {

    AQuery mAquery;
    OnAqueryServiceCompleted mResponder;
    Context ctx;

    /**
     * The context itself must implement OnAqueryServiceCompleted, or this cast throws
     * ClassCastException.
     */
    public AqueryTask(Context context) {
        mResponder = (OnAqueryServiceCompleted) context;
        mAquery = new AQuery(context);
        ctx = context;
    }

    public AqueryTask(Context context, ParentFragment frag) {
        mResponder = frag;
        mAquery = new AQuery(context);
        ctx = context;
    }

    public void sendRequest(final String url, String progressMsg) {
        Log.i("AqueryTask", url + "");
        if (progressMsg != null) {
            if (!mResponder.onAqueryServiceStart(progressMsg)) // when false
                return;
        }

        mAquery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                super.callback(url, json, status);
                // A null result means AQuery could not deliver a JSONObject; the status then
                // carries the reason to the listener.
                if (json != null) {
                    mResponder.onAqueryServiceSuccess(url, json);
                } else {
                    mResponder.onAqueryServiceError(url, status);
                }
            }

        });

    }

    public void sendStringRequest(final String url, String progressMsg) {
        Log.i("AqueryTask", url + "");
        if (progressMsg != null) {
            if (!mResponder.onAqueryServiceStart(progressMsg)) // when false
                return;
        }

        mAquery.ajax(url, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                super.callback(url, json, status);
                if (json != null) {
                    mResponder.onAqueryServiceSuccess(url, json);
                } else {
                    mResponder.onAqueryServiceError(url, status);
                }
            }

        });

    }

    /**
     * Rebuilds the AQuery from the stored context if the field has been cleared.
     */
    public AQuery getAquery() {
        if (mAquery == null) {
            mAquery = new AQuery(ctx);
        }
        return mAquery;

    }

}
