/*
 * Checks the server's app version on start and routes to the home screen when a user is logged in,
 * or to registration otherwise. A newer server version stops routing and shows a toast. A stored
 * version of 0 or less skips the check, and a failed request routes the same way without checking.
 */
package com.bravimex.activities;

import android.content.Intent;
import android.os.Bundle;

import com.bravimex.es.R;
import com.bravimex.helpers.Constants;
import com.bravimex.interfaces.OnAqueryServiceCompleted;
import com.bravimex.model.AppVersion;
import com.bravimex.model.JsonEntities;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

public class SplashScreen extends ParentActivity implements
		OnAqueryServiceCompleted {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		mAqueryTask.sendRequest(Constants.GET_APP_VERSION_URL, null);
	}

	@Override
	public void onAqueryServiceSuccess(String url, Object response) {
		Gson gson=new Gson();
		AppVersion appVersion=gson.fromJson(response.toString(), JsonEntities.class).getmAppVersion();
		// Example: stored 3 and server 4 shows the update toast and stays here; stored 4 and
		// server 4, or stored 0, goes on to routing.
		if (mBravimexApplication.getAppVersion() > 0) {
			if (mBravimexApplication.getAppVersion() < appVersion.version) {
				showToast("Nueva versión Disponible, Por favor actualizar");
			} else {
				if(mBravimexApplication.isUserLoggedIn()){
					startActivity(new Intent(SplashScreen.this,HomeActivity.class));	
					// Finishing takes the splash screen off the back stack.
					finish();
				}else{
					startActivity(new Intent(SplashScreen.this,Registration.class));
					finish();
				}
			}
		} else {
			if(mBravimexApplication.isUserLoggedIn()){
				startActivity(new Intent(SplashScreen.this,HomeActivity.class));
				finish();
			}else{
				startActivity(new Intent(SplashScreen.this,Registration.class));
				finish();
			}
		}
	}
	@Override
	public void onAqueryServiceError(String url, AjaxStatus status) {
		if(mBravimexApplication.isUserLoggedIn()){
			startActivity(new Intent(SplashScreen.this,HomeActivity.class));
			finish();
		}else{
			startActivity(new Intent(SplashScreen.this,Registration.class));
			finish();
		}
	}	
	@Override
	public boolean onAqueryServiceStart(String url) {
		return false;
	}
}
