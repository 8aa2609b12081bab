/*
 * Process-wide setup run once when the app starts: it initialises the client library, gives it the
 * Android platform adapter and starts the image loader with its default configuration. It also
 * holds an in-memory auto-login flag.
 */
package com.ralbenor.ixtero;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.android.AndroidPlatformAdapter;

/**
 * 程序的Application：初始化客户端库和图片加载器
 */
public class IxteRoMobileApplication extends Application {
	/** 是否由分享等自动登录进入 */
	private boolean isAuto = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// The client is initialised before its platform adapter is registered.
		IxteRoClient.init(this);
		IxteRoClient.registerPlateformAdapter(new AndroidPlatformAdapter(this));
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * The auto flag is not saved, so it reads false again after the process restarts.
	 */
	public boolean isAuto() {
		return isAuto;
	}

	public void setAuto(boolean isAuto) {
		this.isAuto = isAuto;
	}
}
