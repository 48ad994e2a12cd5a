package com.belbera.cut.paste.photo.effect.utils;

import android.app.Application;

import com.karumi.dexter.Dexter;

public class SampleApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs once per process, before any activity is created, so Dexter is ready
		// from the start.
		Dexter.initialize(this);
	}

}
