/*
 * Drives a customer-facing secondary screen through a remote IGuestScreen fetched from the SDK's
 * service manager on every call: opening and closing it, showing text, bitmaps or a rendered View,
 * and setting or showing the welcome screen. A lazily created singleton carries no per-call state.
 * Each remote method returns 7102 when the service manager or the guest-screen binder is missing,
 * and otherwise the service's result. When any exception is caught it returns a fallback code
 * instead: 4 for getGuestScreenType, displayBitmap and displayWelcomeUI, and -1 for the others.
 */
package com.jaltedex.smartpos.Impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jaltedex.service.aidl.IServiceManager;
import com.jaltedex.service.aidl.guestscreen.IGuestScreen;
import com.jaltedex.smartpos.JalteDexSdk;
import com.jaltedex.smartpos.guestscreen.GuestScreen;

public class GuestScreenImpl implements GuestScreen {

	/**
	 * Fixed pixel size that displayView renders at, so every bitmap it sends to the service has
	 * exactly these dimensions.
	 */
	private final static int E1LITE_PRO_GUEST_SCREEN_WIDTH = 320;
	private final static int E1LITE_PRO_GUEST_SCREEN_HEIGHT = 170;


	/**
	 * Created once under the class lock in getInstance, and the private constructor keeps it the
	 * only instance.
	 */
	private volatile static GuestScreenImpl instance = null;

	public static GuestScreen getInstance() {
		synchronized (GuestScreenImpl.class) {
			if (instance == null) {
				instance = new GuestScreenImpl();
			}
		}
		return instance;
	}

	private GuestScreenImpl() {

	}

	/**
	 * 获取副屏类型
	 */
	@Override
	public int getGuestScreenType() {
		try {
			IServiceManager serviceManager = JalteDexSdk.getServiceManager();
			if (serviceManager == null) {
				return 7102;
			}
			IGuestScreen guestScreen = IGuestScreen.Stub.asInterface(serviceManager.getGuestScreen());
			if (guestScreen == null) {
				return 7102;
			}
			return guestScreen.getGuestScreenType();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 4;
	}

	/**
	 * 打开副屏
	 */
	@Override
	public int open() {
		try {
			IServiceManager serviceManager = JalteDexSdk.getServiceManager();
			if (serviceManager == null) {
				return 7102;
			}
			IGuestScreen guestScreen = IGuestScreen.Stub.asInterface(serviceManager.getGuestScreen());
			if (guestScreen == null) {
				return 7102;
			}
			return guestScreen.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}


	/**
	 * 设置副屏默认文字
	 */
	@Override
	public int setDefaultText(String text) {
		try {
			IServiceManager serviceManager = JalteDexSdk.getServiceManager();
			if (serviceManager == null) {
				return 7102;
			}
			IGuestScreen guestScreen = IGuestScreen.Stub.asInterface(serviceManager.getGuestScreen());
			if (guestScreen == null) {
				return 7102;
			}
			return guestScreen.setDefaultText(text);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 显示文字
	 */
	@Override
	public int displayText(String text) {
		try {
			IServiceManager serviceManager = JalteDexSdk.getServiceManager();
			if (serviceManager == null) {
				return 7102;
			}
			IGuestScreen guestScreen = IGuestScreen.Stub.asInterface(serviceManager.getGuestScreen());
			if (guestScreen == null) {
				return 7102;
			}
			return guestScreen.displayText(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 显示图片
	 */
	@Override
	public int displayBitmap(Bitmap bitmap) {
		try {
			IServiceManager serviceManager = JalteDexSdk.getServiceManager();
			if (serviceManager == null) {
				return 7102;
			}
			IGuestScreen guestScreen = IGuestScreen.Stub.asInterface(serviceManager.getGuestScreen());
			if (guestScreen == null) {
				return 7102;
			}
			return guestScreen.displayBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 4;
	}

	/**
	 * 显示View（按副屏尺寸绘制为位图后显示）
	 */
	@Override
	public int displayView(View adView) {

		// A null view is rejected with 7031 before any rendering and without contacting the
		// service.
		if(adView == null){
			return 7031;
		}

		// EXACTLY specs force the view to 320x170 whatever its own layout parameters say. layout
		// must follow measure so the view and its children have positions before draw.
		adView.measure(View.MeasureSpec.makeMeasureSpec(E1LITE_PRO_GUEST_SCREEN_WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(E1LITE_PRO_GUEST_SCREEN_HEIGHT, View.MeasureSpec.EXACTLY));
		adView.layout(0, 0, adView.getMeasuredWidth(), adView.getMeasuredHeight());
		// RGB_565 stores 16 bits per pixel with no alpha, so a 320x170 frame takes 108,800 bytes,
		// and transparent parts of the view stay black.
		Bitmap bitmap = Bitmap.createBitmap(E1LITE_PRO_GUEST_SCREEN_WIDTH, E1LITE_PRO_GUEST_SCREEN_HEIGHT, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		adView.draw(canvas);
		// Result codes, including 7102 and the fallback 4 on exception, come from displayBitmap.
		return displayBitmap(bitmap);
	}

	/**
	 * 显示开机界面
	 */
	@Override
	public int displayWelcomeUI() {
		try {
			IServiceManager serviceManager = JalteDexSdk.getServiceManager();
			if (serviceManager == null) {
				return 7102;
			}
			IGuestScreen guestScreen = IGuestScreen.Stub.asInterface(serviceManager.getGuestScreen());
			if (guestScreen == null) {
				return 7102;
			}
			return guestScreen.displayWelcomeUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 4;
	}


	/**
	 * 设置开机界面
	 */
	@Override
	public int setWelcomeUI(Bitmap bitmap) {
		try {
			IServiceManager serviceManager = JalteDexSdk.getServiceManager();
			if (serviceManager == null) {
				return 7102;
			}
			IGuestScreen guestScreen = IGuestScreen.Stub.asInterface(serviceManager.getGuestScreen());
			if (guestScreen == null) {
				return 7102;
			}
			return guestScreen.setWelcomeUI(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}


	/**
	 * 关闭副屏
	 */
	@Override
	public int close() {
		try {
			IServiceManager serviceManager = JalteDexSdk.getServiceManager();
			if (serviceManager == null) {
				return 7102;
			}
			IGuestScreen guestScreen = IGuestScreen.Stub.asInterface(serviceManager.getGuestScreen());
			if (guestScreen == null) {
				return 7102;
			}
			return guestScreen.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
}
