package com.belbera.cut.paste.photo.effect.utils;

import android.app.Application;

import com.my.permissionmanager.PermissionManager;

public class SampleApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs once per process, before any activity is created, so PermissionManager is ready
		// from the start.
		PermissionManager.init(this);
	}

}
