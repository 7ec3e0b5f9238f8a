/*
 * Forwards device-level requests (serial number, kernel and module versions, tamper status,
 * battery voltage, random bytes, firmware update, beeper and LEDs) to a remote IDevice obtained
 * through the SDK's service manager. Every method fetches the service manager and the device
 * binder again on each call instead of reading the static fields, so it always follows what
 * JalteDexSdk currently returns. The Map-returning methods throw JalteDexException on failure. The
 * int-returning methods report failure as codes instead: 7102 for a missing service or device,
 * 7101 for a null buffer argument, -1 after a RemoteException, and otherwise the service's own
 * result.
 */
package com.jaltedex.smartpos.Impl;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.jaltedex.service.aidl.IServiceManager;
import com.jaltedex.service.aidl.device.IDevice;
import com.jaltedex.service.aidl.device.IUpdateFirmwareListener;
import com.jaltedex.smartpos.JalteDexException;
import com.jaltedex.smartpos.JalteDexSdk;
import com.jaltedex.smartpos.device.Device;
import com.jaltedex.smartpos.device.UpdateFirmwareListener;

import java.util.HashMap;
import java.util.Map;

public class DeviceImpl implements Device {

	private static Context context;
	private static IServiceManager iServiceManager = null;

	private static DeviceImpl instance = null;

	/**
	 * Each call overwrites the shared context and re-reads the service manager, even when the
	 * instance already exists, so the last caller's context wins. All of this runs under the class
	 * lock, so concurrent first calls still create only one instance.
	 */
	public static DeviceImpl getInstance(Context cxt) {
		synchronized (DeviceImpl.class) {
			context = cxt;
			if (instance == null) {
				instance = new DeviceImpl();
			}
			iServiceManager = JalteDexSdk.getServiceManager();
		}
		return instance;
	}


	/**
	 * 获取设备序列号
	 */
	@Override
	public String getDeviceSn() throws JalteDexException {
		// Throws JalteDexException(7102) when the service manager or device is unavailable. A
		// RemoteException is only printed, and the method then returns null.
		try {
			IServiceManager serviceManager = JalteDexSdk.getServiceManager();
			if (serviceManager == null) {
				throw new JalteDexException(7102);
			}

			// asInterface turns the raw binder from getDevice into a proxy, and a null binder
			// yields null, which is reported as 7102 like a missing service manager.
			IDevice device = IDevice.Stub.asInterface(serviceManager.getDevice());
			if (device == null) {
				throw new JalteDexException(7102);
			}

			return device.getDeviceSn();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取内核版本信息
	 * @return Map<String, String>
	 */
	@Override
	public Map<String, String> getKernelVersion() throws JalteDexException {
		Map<String, String> kernelVersion = new HashMap<>();
		try {
			IServiceManager serviceManager = JalteDexSdk.getServiceManager();
			if (serviceManager == null) {
				throw new JalteDexException(7102);
			}

			IDevice device = IDevice.Stub.asInterface(serviceManager.getDevice());
			if (device == null) {
				throw new JalteDexException(7102);
			}

			// A null bundle gives null. A RemoteException is thrown as JalteDexException(-1).
			Bundle bundle = device.getKernelVersion();

			if (bundle == null) {
				return null;
			}

			// Each value is cast to String. A value of any other type raises ClassCastException,
			// which the RemoteException handler does not catch, so it reaches the caller
			// unwrapped.
			for (String key : bundle.keySet()) {
				kernelVersion.put(key, (String) bundle.get(key));
			}

		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new JalteDexException(-1);

		}
		return kernelVersion;
	}

	/**
	 * 获取设备防拆状态
	 * @return Map<String, Integer>
     */
	@Override
	public Map<String, Integer> getTamperStatus() throws JalteDexException {
		Map<String, Integer> tamperStatus = new HashMap<>();
		try {
			IServiceManager serviceManager = JalteDexSdk.getServiceManager();
			if (serviceManager == null) {
				throw new JalteDexException(7102);
			}

			IDevice device = IDevice.Stub.asInterface(serviceManager.getDevice());
			if (device == null) {
				throw new JalteDexException(7102);
			}

			Bundle bundle = device.getTamperStatus();

			if (bundle == null) {
				return null;
			}

			for (String key : bundle.keySet()) {
				// Bundle.getInt yields 0 for a key whose value is not an Integer, so such entries
				// appear as 0 in the map rather than failing.
				tamperStatus.put(key, bundle.getInt(key));
			}

		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new JalteDexException(-1);

		}
		return tamperStatus;
	}

	/**
	 * 获取设备电池电压值
     */
	@Override
	public int	getBatteryVoltage(byte[] battery){

		try {
			IServiceManager serviceManager = JalteDexSdk.getServiceManager();
			if (serviceManager == null) {
				return 7102;
			}

			IDevice device = IDevice.Stub.asInterface(serviceManager.getDevice());
			if (device == null) {
				return 7102;
			}

			// The buffer check comes after the device lookup, so with no service the caller gets
			// 7102 even when battery is also null. The array is handed to the service as is, and
			// the service's return value is passed back unchanged.
			if(battery == null){
				return 7101;
			}

			return device.getBatteryVoltage(battery);

		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// Reached only when the remote call throws RemoteException.
		return -1;
	}

	/**
	 * 获取设备上各模块的版本号，并附加SDK版本（key: sdk_p）
	 */
	@Override
	public Map<String,String> getVersionInfo() throws JalteDexException {
		Map<String, String> versionInfo = new HashMap<>();
		try {
			IServiceManager serviceManager = JalteDexSdk.getServiceManager();
			if (serviceManager == null) {
				throw new JalteDexException(7102);
			}

			IDevice device = IDevice.Stub.asInterface(serviceManager.getDevice());
			if (device == null) {
				throw new JalteDexException(7102);
			}

			Bundle bundle = device.getVersionInfo();

			if (bundle == null) {
				return null;
			}else{
				// The SDK's fixed version string is added to the service's bundle under sdk_p
				// before copying, replacing any value the service sent for that key. A null bundle
				// returns before this, so the caller then gets null and no sdk_p entry.
				bundle.putString("sdk_p","WiseSdk_P_1.1.02_00a_25082601");
			}

			for (String key : bundle.keySet()) {
				versionInfo.put(key, (String)bundle.get(key));
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new JalteDexException(-1);
		}
		return versionInfo;
	}

	/**
	 * 生成随机数
	 */
	@Override
	public int genRandom(int rndLen, byte[] pRnd) {
		try {
			IServiceManager serviceManager = JalteDexSdk.getServiceManager();
			if (serviceManager == null) {
				return 7102;
			}

			IDevice device = IDevice.Stub.asInterface(serviceManager.getDevice());
			if (device == null) {
				return 7102;
			}

			// Same order as getBatteryVoltage: service availability (7102) is reported before a
			// null output buffer (7101).
			if(pRnd == null){
				return 7101;
			}

			return device.genRandom(rndLen, pRnd);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 固件升级
	 * @param data 升级文件内容
	 * @param fileLen 升级文件长度
	 */
	@Override
	public int updateFirmware(byte[] data, int fileLen, final UpdateFirmwareListener updateFirmwareListener) {
		try {
			IServiceManager serviceManager = JalteDexSdk.getServiceManager();
			if (serviceManager == null) {
				return 7102;
			}

			IDevice device = IDevice.Stub.asInterface(serviceManager.getDevice());
			if (device == null) {
				return 7102;
			}

			// The caller's listener is wrapped in an IUpdateFirmwareListener stub so the remote
			// service can report progress. Each callBack(percent) is forwarded directly, so the
			// listener must be non-null for as long as the service may report.
			return device.updateFirmware(data,fileLen,new IUpdateFirmwareListener.Stub() {
				@Override
				public void callBack(int percent) throws RemoteException {
					updateFirmwareListener.callBack(percent);
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 设备蜂鸣
	 * @param beepMSec 	蜂鸣时长
	 */
	@Override
	public int beep(int flag, int beepMSec) {
		try {
			IServiceManager serviceManager = JalteDexSdk.getServiceManager();
			if (serviceManager == null) {
				return 7102;
			}

			IDevice device = IDevice.Stub.asInterface(serviceManager.getDevice());
			if (device == null) {
				return 7102;
			}

			return device.beep(flag, beepMSec);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int controlLed(boolean red,boolean yellow,boolean green,boolean blue){
		try {
			IServiceManager serviceManager = JalteDexSdk.getServiceManager();
			if (serviceManager == null) {
				return 7102;
			}

			IDevice device = IDevice.Stub.asInterface(serviceManager.getDevice());
			if (device == null) {
				return 7102;
			}

			return device.controlLed(red,yellow,green,blue);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

}
