/*
 * Adapts the SDK's Printer interface to the remote IPrinter binder service. Callers get the
 * singleton through getInstance, which also refreshes the static service manager; each method then
 * checks that manager, asks it for the printer binder, converts its arguments (TextInfo and
 * AlignmentStyle become Bundles with fixed string keys) and forwards the call. Errors reach the
 * caller in four ways: most void methods throw JalteDexException, initPrinter and setGrayLevel
 * return a code, setDefaultAlignment returns silently, and startPrinting reports remote failures
 * through its listener. Print progress comes back through a PrinterListener wrapped in an
 * IPrinterListener stub.
 */
package com.jaltedex.smartpos.Impl;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.jaltedex.service.aidl.IServiceManager;
import com.jaltedex.service.aidl.printer.IPrinter;
import com.jaltedex.service.aidl.printer.IPrinterListener;
import com.jaltedex.smartpos.JalteDexException;
import com.jaltedex.smartpos.JalteDexSdk;
import com.jaltedex.smartpos.printer.AlignmentStyle;
import com.jaltedex.smartpos.printer.Printer;
import com.jaltedex.smartpos.printer.PrinterListener;
import com.jaltedex.smartpos.printer.TextInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each method fetches the IPrinter binder anew from the shared service manager and throws
 * JalteDexException(7102) when either is unavailable. Most methods turn a nonzero service return
 * code into a JalteDexException carrying that code.
 */
public class PrinterImpl implements Printer{
	
	/**
	 * Static and shared by all calls. A method retries JalteDexSdk.getServiceManager() only while
	 * this is null.
	 */
	private static IServiceManager iServiceManager;
	
	/**
	 * Created lazily inside getInstance under the class lock, so concurrent first calls still
	 * build only one object.
	 */
	private static PrinterImpl instance;
	
	/**
	 * Returns the single shared object. Calling it again is the only way to replace a non-null
	 * service manager, because the other methods refetch the manager only while it is null.
	 */
	public static PrinterImpl getInstance(){
		synchronized (PrinterImpl.class) {
			if(instance == null)
				instance =  new PrinterImpl();
			// Runs on every call, even when the instance already exists, so each getInstance call
			// replaces the shared manager with whatever JalteDexSdk returns now, including null.
			iServiceManager = JalteDexSdk.getServiceManager();
			return instance;
		}
	}

	
	/**
	 * Checks run in a fixed order: the manager, then the binder, then the argument. So a null
	 * barCode while the service is missing throws 7102, not 7101.
	 */
	@Override
	public void addBarCode(int barCodeType, int width, int height, String barCode)
			throws JalteDexException  {
		
		IPrinter mIPrinter = null ;
		
		try {
			
			if(iServiceManager == null)
				iServiceManager = JalteDexSdk.getServiceManager();
			
			if(iServiceManager == null)  throw new JalteDexException(7102);
			
			//获取打印服务
			mIPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
			
			if( mIPrinter == null  ) throw new JalteDexException(7102);
			
			// Only null is rejected here. An empty string is passed to the service, and any
			// nonzero code the service returns becomes the exception code.
			if( barCode == null   ) throw new JalteDexException(7101);
			
			/*****调用打印服务 addBarCode*****/
			int ret = mIPrinter.addBarCode(barCodeType, width, height, barCode);
			
			/*****根据调用打印服务addBarCode的返回值判断出错情况 *******/
			
			if(ret != 0)  throw new JalteDexException(ret);
		} catch (RemoteException e) {
			// The RemoteException is only printed. The exception thrown carries code -1 and none
			// of its cause.
			e.printStackTrace();
			throw new JalteDexException(-1);
		}
		
	}

	
	/**
	 * Sends all text entries to the service in one call, keeping the list's order. An empty list
	 * is forwarded as an empty list. A null element fails with NullPointerException at
	 * text.getText(), which this method does not catch.
	 */
	@Override
	public void addMultiText(List<TextInfo> texts) throws JalteDexException  {
		IPrinter mIPrinter = null ;
		
		try {
			
			
			if(iServiceManager == null)
				iServiceManager = JalteDexSdk.getServiceManager();
			
			if(iServiceManager == null)  throw new JalteDexException(7102);
			
			mIPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
			
			if( mIPrinter == null  ) throw new JalteDexException(7102);
			
			if( texts == null   ) throw new JalteDexException(7101);
			
			
			// Holds one Bundle per TextInfo, in list order, so entry i in texts becomes entry i in
			// the list the service receives.
			List<Bundle> multiTextInfo = new ArrayList<Bundle>();
			
			for (TextInfo text : texts) {
				
				Bundle bundle = new Bundle();
				
				// These keys match the ones addSingleText writes. A key renamed in one method has
				// to be renamed in the other too, and must still be a key the service reads.
				bundle.putString("Text",text.getText());
				bundle.putInt("Align",text.getAlign());
				bundle.putInt("FontSize",text.getFontSize());
				bundle.putInt("Width",text.getWidth());
				bundle.putInt("ColumnSpacing",text.getColumnSpacing());
				bundle.putBoolean("Bold",text.isBold());
				bundle.putBoolean("Italic",text.isItalic());
				bundle.putBoolean("Reverse",text.isReverseText());
				bundle.putBoolean("Underline",text.isWithUnderline());
				bundle.putBoolean("LineSpacingEffective",text.isLineSpacingEffective());
				
				multiTextInfo.add(bundle);
			}
			/*****调用打印服务 addMultiText*****/
			int ret = mIPrinter.addMultiText(multiTextInfo);
			
			/*****根据调用打印服务addMultiText的返回值判断出错情况 *******/
			if(ret != 0)  throw new JalteDexException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new JalteDexException(-1);
		}
		
	}

	
	/**
	 * The Bitmap crosses the binder as a Parcelable. Only a null picture is rejected here, and
	 * align is passed on unchecked.
	 */
	@Override
	public void addPicture(int align, Bitmap picture) throws JalteDexException  {
		IPrinter mIPrinter = null ;
		
		try {
			
			
			if(iServiceManager == null)
				iServiceManager = JalteDexSdk.getServiceManager();
			
			if(iServiceManager == null)  throw new JalteDexException(7102);
			
			mIPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
			
			if( mIPrinter == null  ) throw new JalteDexException(7102);
			
			if( picture == null   ) throw new JalteDexException(7101);
			
			/*****调用打印服务 addPicture*****/
			int ret = mIPrinter.addPicture(align, picture);
			
			/*****根据调用打印服务addPicture的返回值判断出错情况 *******/
			if(ret != 0)  throw new JalteDexException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new JalteDexException(-1);
		}
		
	}

	
	/**
	 * No null check is made on qrCode, so a null value reaches the service. Any rejection comes
	 * back as a nonzero code, which is thrown.
	 */
	@Override
	public void addQrCode(int width, int height, String qrCode)
			throws JalteDexException  {
		IPrinter mIPrinter = null ;
		
		try {
			
			
			if(iServiceManager == null)
				iServiceManager = JalteDexSdk.getServiceManager();
			
			if(iServiceManager == null)  throw new JalteDexException(7102);
			
			mIPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
			
			if( mIPrinter == null  ) throw new JalteDexException(7102);
			
			/*****调用打印服务 addQrCode*****/
			int ret = mIPrinter.addQrCode(width, height, qrCode);
			
			/*****根据调用打印服务addQrCode的返回值判断出错情况 *******/
			if(ret != 0)  throw new JalteDexException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new JalteDexException(-1);
		}
		
	}

	
	
	/**
	 * Builds the same Bundle layout as one entry of addMultiText and sends it alone. A null
	 * textInfo throws 7101, but only after the service lookup succeeds.
	 */
	@Override
	public void addSingleText(TextInfo textInfo) throws JalteDexException  {
		IPrinter mIPrinter = null ;
		
		try {
			
			
			if(iServiceManager == null)
				iServiceManager = JalteDexSdk.getServiceManager();
			
			if(iServiceManager == null)  throw new JalteDexException(7102);
			
			mIPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
			
			if( mIPrinter == null  ) throw new JalteDexException(7102);
			
			if( textInfo == null   ) throw new JalteDexException(7101);
			
			Bundle bundle = new Bundle();
			bundle.putString("Text",textInfo.getText());
			bundle.putInt("Align",textInfo.getAlign());
			bundle.putInt("FontSize",textInfo.getFontSize());
			bundle.putInt("Width",textInfo.getWidth());
			bundle.putInt("ColumnSpacing",textInfo.getColumnSpacing());
			bundle.putBoolean("Bold",textInfo.isBold());
			bundle.putBoolean("Italic",textInfo.isItalic());
			bundle.putBoolean("Reverse",textInfo.isReverseText());
			bundle.putBoolean("Underline",textInfo.isWithUnderline());
			bundle.putBoolean("LineSpacingEffective",textInfo.isLineSpacingEffective());
			
			/*****调用打印服务 addSingleText*****/
			int ret = mIPrinter.addSingleText(bundle);
			
			/*****根据调用打印服务addSingleText的返回值判断出错情况 *******/
			if(ret != 0)  throw new JalteDexException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new JalteDexException(-1);
		}
		
	}

	
	/**
	 * Takes no arguments. Only an unavailable service, a nonzero return or a RemoteException makes
	 * it fail.
	 */
	@Override
	public void clearPrinterMileage() throws JalteDexException  {
		IPrinter mIPrinter = null ;
		
		try {
			
			if(iServiceManager == null)
				iServiceManager = JalteDexSdk.getServiceManager();
			
			if(iServiceManager == null)  throw new JalteDexException(7102);
			
			//获取打印服务
			mIPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
			
			if( mIPrinter == null  ) throw new JalteDexException(7102);
			
			
			/*****调用打印服务 clearPrinterMileage*****/
			int ret = mIPrinter.clearPrinterMileage();
			
			/*****根据调用打印服务clearPrinterMileage的返回值判断出错情况 *******/
			if(ret != 0)  throw new JalteDexException(ret);
			
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new JalteDexException(-1);
		}
		
	}

	/**
	 * nDots is not range-checked here. Zero or a negative value goes to the service as is, and the
	 * service's nonzero reply is thrown.
	 */
	@Override
	public void feedPaper(int nDots) throws JalteDexException  {
		IPrinter mIPrinter = null ;
		
		try {
			
			if(iServiceManager == null)
				iServiceManager = JalteDexSdk.getServiceManager();
			
			if(iServiceManager == null)  throw new JalteDexException(7102);
			
			//获取打印服务
			mIPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
			
			if( mIPrinter == null  ) throw new JalteDexException(7102);
			
			/*****调用打印服务 feedPaper*****/
			int ret = mIPrinter.feedPaper(nDots);
			
			/*****根据调用打印服务feedPaper的返回值判断出错情况 *******/
			if(ret != 0)  throw new JalteDexException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new JalteDexException(-1);
		}
		
	}

	
	/**
	 * The count is read only after the service returns 0. Any nonzero return throws before the
	 * array is read.
	 */
	@Override
	public long getPrinterMileage() throws JalteDexException  {
		IPrinter mIPrinter = null;
		// One-element out-parameter filled by the service.
		int[] mileage = new int[1];
		try {
			if (iServiceManager == null)
				iServiceManager = JalteDexSdk.getServiceManager();

			if (iServiceManager == null)
				throw new JalteDexException(7102);

			// 获取打印服务
			mIPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());

			if (mIPrinter == null)
				throw new JalteDexException(7102);

			/***** 调用打印服务 getPrinterMileage *****/
			int ret = mIPrinter.getPrinterMileage(mileage);

			/***** 根据调用打印服务getPrinterMileage的返回值判断出错情况 *******/
			if (ret != 0)
				throw new JalteDexException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new JalteDexException(-1);
		}
		// The service's int is widened to long.
		return mileage[0];
	}

	
	/**
	 * Copies every key and value of the service's status Bundle into a new HashMap, and each value
	 * keeps its runtime type. An empty Bundle gives an empty map, which differs from the null
	 * returned for a null Bundle.
	 */
	@Override
	public Map<String, Object> getPrinterStatus() throws JalteDexException {
		IPrinter mIPrinter = null;
		Bundle status = null;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			if (iServiceManager == null)
				iServiceManager = JalteDexSdk.getServiceManager();

			if (iServiceManager == null)
				throw new JalteDexException(7102);

			// 获取打印服务
			mIPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());

			if (mIPrinter == null)
				throw new JalteDexException(7102);

			/***** 调用打印服务 getPrinterStatus *****/
			status = mIPrinter.getPrinterStatus();
			// A null status bundle gives null, so callers must handle it.
			if (status == null) {
				return null;
			} else {
				// Reads the keys live from the Bundle. Each distinct key appears once in the map.
				for (String key : status.keySet()) {
					map.put(key, status.get(key));
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new JalteDexException(-1);
		}
		return map;
	}
	

	/**
	 * Reports through its return value instead of throwing. It returns 7102 when the manager or
	 * binder is missing, the service's own code otherwise (zero included), and -1 after a
	 * RemoteException.
	 */
	@Override
	public int initPrinter() {
		IPrinter mIPrinter = null ;
		
		try {
			if(iServiceManager == null)
				iServiceManager = JalteDexSdk.getServiceManager();
			
			// Returns the same number the throwing methods use as an exception code, so callers
			// can compare it with those codes.
			if(iServiceManager == null)  return 7102;
			
			//获取打印服务
			mIPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
			
			if(mIPrinter == null)  return 7102;
			/*****调用打印服务 printerInit*****/
			return mIPrinter.printerInit();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	
	/**
	 * Gives no result and throws nothing. A missing manager, a missing binder, a null style and a
	 * RemoteException all end the call silently, and the caller cannot tell them apart from
	 * success.
	 */
	@Override
	public void setDefaultAlignment(AlignmentStyle alignmentStyle) {
		IPrinter mIPrinter = null ;
		
		try {
			if (iServiceManager == null)
				iServiceManager = JalteDexSdk.getServiceManager();
			if (iServiceManager == null)
				return ;
			
			// 获取打印服务
			mIPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
			
			if(mIPrinter == null)  return ;
			
			// A null style is checked only after the binder is fetched, so the service lookup
			// still happens before the call returns.
			if(alignmentStyle == null) return ;
			
			Bundle bundle = new Bundle();
			// Align and XOffset come from getters, while the four spacing values are read straight
			// from public fields of AlignmentStyle.
			bundle.putInt("Align",alignmentStyle.getAlign());
			bundle.putInt("XOffset", alignmentStyle.getxOffset());
			bundle.putInt("qrBottomSpace", alignmentStyle.qrBottomSpace);
			bundle.putInt("qrTopSpace", alignmentStyle.qrTopSpace);
			bundle.putInt("barcodeBottomSpace", alignmentStyle.barcodeBottomSpace);
			bundle.putInt("barcodeTopSpace", alignmentStyle.barcodeTopSpace);
			/*****调用打印服务 setDefaultAlignment*****/
			mIPrinter.setDefaultAlignment(bundle);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}

	
	/**
	 * Follows initPrinter's contract: 7102 when the service is missing, the service's code
	 * otherwise, and -1 after a RemoteException. grayLevel is forwarded unchecked.
	 */
	@Override
	public int setGrayLevel(int grayLevel) {
		IPrinter mIPrinter = null;
		try {
			if (iServiceManager == null)
				iServiceManager = JalteDexSdk.getServiceManager();
			if (iServiceManager == null)
				return 7102;

			// 获取打印服务
			mIPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());

			if (mIPrinter == null)
				return 7102;
			/***** 调用打印服务 setGrayLevel *****/
			return mIPrinter.setGrayLevel(grayLevel);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	
	/**
	 * nSpacing goes to the service unchecked, and a nonzero reply is thrown as the exception code.
	 */
	@Override
	public void setLineSpacing(int nSpacing) throws JalteDexException  {
		IPrinter mIPrinter = null ;
		
		try {
			
			if(iServiceManager == null)
				iServiceManager = JalteDexSdk.getServiceManager();
			
			if(iServiceManager == null)  throw new JalteDexException(7102);
			
			//获取打印服务
			mIPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
			
			if( mIPrinter == null  ) throw new JalteDexException(7102);
			
			/*****调用打印服务 setLineSpacing*****/
			int ret = mIPrinter.setLineSpacing(nSpacing);
			
			/*****根据调用打印服务setLineSpacing的返回值判断出错情况 *******/
			if(ret != 0)  throw new JalteDexException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new JalteDexException(-1);
		}
		
	}

	
	/**
	 * fontConfig is forwarded without inspection, null included. Its keys must be keys the service
	 * understands.
	 */
	@Override
	public void setPrintFont(Bundle fontConfig) throws JalteDexException  {
		IPrinter mIPrinter = null ;
		
		try {
			
			if(iServiceManager == null)
				iServiceManager = JalteDexSdk.getServiceManager();
			
			if(iServiceManager == null)  throw new JalteDexException(7102);
			
			//获取打印服务
			mIPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
			
			if( mIPrinter == null  ) throw new JalteDexException(7102);
			
			/*****调用打印服务 setPrintFont*****/
			int ret = mIPrinter.setPrintFont(fontConfig);
			
			/*****根据调用打印服务setPrintFont的返回值判断出错情况 *******/
			if(ret != 0)  throw new JalteDexException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new JalteDexException(-1);
		}
		
	}

	
	/**
	 * listener must not be null, because both the stub callbacks and the RemoteException path call
	 * it directly. An unavailable service still throws 7102 to the caller instead of going to the
	 * listener.
	 */
	@Override
	public void startPrinting(Bundle options, final PrinterListener listener) throws JalteDexException  {
		IPrinter mIPrinter = null ;
		
		try {
			
			if(iServiceManager == null)
				iServiceManager = JalteDexSdk.getServiceManager();
			
			if(iServiceManager == null)  throw new JalteDexException(7102);
			
			//获取打印服务
			mIPrinter = IPrinter.Stub.asInterface(iServiceManager.getPrinter());
			
			// Past this check, a remote failure no longer throws. It reaches the caller only as
			// onError(-1).
			if( mIPrinter == null  ) throw new JalteDexException(7102);
			
			/*****调用打印服务 startPrinting*****/
			mIPrinter.startPrinting(options, new IPrinterListener.Stub() {
				
				// Each callback passes its argument through unchanged. The callbacks run on
				// whatever thread the binder delivers them on, which is not necessarily the thread
				// that called startPrinting.
				@Override
				public void onReport(int reportCode) throws RemoteException {
					listener.onReport(reportCode);
				}
				
				// Forwards the service's completion signal to the listener.
				@Override
				public void onFinish() throws RemoteException {
					listener.onFinish();
				}
				
				@Override
				public void onError(int nError) throws RemoteException {
					// Service error codes reach the listener as is. A -1 here can also come from
					// the catch block below, so the listener sees the same code in both cases.
					listener.onError(nError);
				}
			});
		} catch (RemoteException e) {
			// A failure to start the job goes to the listener, as the service's own errors do.
			e.printStackTrace();
			listener.onError(-1);
		}
		
	}
}
