/*
 * Forwards key-management requests from the SDK's KeyManager API to the remote key manager service
 * over AIDL. Each public method looks up the service manager through JalteDexSdk, binds an
 * IKeyManager from it and makes one remote call, so no service binding is kept between calls.
 * Methods returning int pass the service's status code straight back. Methods returning byte
 * arrays or a String turn a non-zero status into JalteDexException and trim the fixed-size output
 * buffer to the length the service reports. Key-info objects are copied field by field between the
 * SDK types and their AIDL counterparts, and getInstance hands out one shared instance.
 */
package com.jaltedex.smartpos.Impl;

import android.os.RemoteException;

import com.jaltedex.service.aidl.IServiceManager;
import com.jaltedex.service.aidl.keymanager.ICipherKeyInfo;
import com.jaltedex.service.aidl.keymanager.IKeyInfoResponse;
import com.jaltedex.service.aidl.keymanager.IKeyManager;
import com.jaltedex.service.aidl.keymanager.IPlainKeyInfo;
import com.jaltedex.smartpos.JalteDexException;
import com.jaltedex.smartpos.JalteDexSdk;
import com.jaltedex.smartpos.keymanager.CipherKeyInfo;
import com.jaltedex.smartpos.keymanager.KeyInfoResponse;
import com.jaltedex.smartpos.keymanager.KeyManager;
import com.jaltedex.smartpos.keymanager.PlainKeyInfo;

/*
    内置密钥管理服务逻辑实现
    服务不可用时返回或抛出错误码7102，远程调用异常时返回或抛出-1，或返回null
 */
public class KeyManagerImpl implements KeyManager {
    /**
     * Single shared instance, created lazily by getInstance while holding the class lock.
     */
    private static KeyManagerImpl instance = null;

    /**
     * Overwritten with the current service manager on every getInstance call; the public methods
     * below fetch their own local copy instead of reading this field.
     */
    private static IServiceManager iServiceManager = null;

    // byte转16进制
    private static String byte2HexStr(byte[] b, int iLen) {
        // Each byte becomes two uppercase hex digits, e.g. {0x0A, 0xFF} with iLen 2 gives "0AFF".
        // A null or empty array gives null, and an iLen of zero or less gives an empty string
        // because the loop never runs.
        StringBuilder sb = new StringBuilder("");
        if (b == null || b.length <= 0) {
            return null;
        }
        // A requested length beyond the array is clamped, so iLen 20 on a 16-byte array converts
        // only the 16 bytes present.
        if (iLen > b.length) {
            iLen = b.length;
        }
        for (int i = 0; i < iLen; i++) {
            // Masking turns the signed byte into 0..255, so (byte) -1 becomes 255 and prints as FF
            // instead of the hex of a negative int.
            int v = b[i] & 0xFF;
            String strTmp = Integer.toHexString(v);
            // toHexString drops leading zeros, so values below 16 get a '0' prefix to keep two
            // digits per byte, e.g. 0x0A gives "0A" rather than "A".
            if (strTmp.length() < 2) {
                sb.append(0);
            }
            sb.append(strTmp.toUpperCase());
        }
        return sb.toString();
    }

    public static KeyManagerImpl getInstance() {
        // Instance creation and the service-manager refresh both run under the class lock, so
        // concurrent first callers end up sharing one instance.
        synchronized (KeyManagerImpl.class) {
            if (instance == null)
                instance = new KeyManagerImpl();

            // Runs on every call, not only the first, so the static field always holds what
            // JalteDexSdk returned most recently.
            iServiceManager = JalteDexSdk.getServiceManager();

            return instance;
        }
    }

    /**
     * 检查指定密钥组下密钥是否存在。
     * @param strKeySetIdentifier 密钥组标识字符串
     * @param nKeyIndex           密钥索引
     * @param nKeyType            密钥类型
     * @return 错误码
     */
    @Override
    public int checkKeyExist(String strKeySetIdentifier, int nKeyIndex, int nKeyType) {
        // Stays -1 if the remote call throws RemoteException, which is printed and then swallowed.
        int nRet = -1;

        try {
            // Looked up on each call, so the method works against whatever service manager
            // JalteDexSdk holds at that moment.
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                return 7102;
            }

            // asInterface wraps the binder returned by getKeyManager; a null binder yields null,
            // which is reported as 7102 just like a missing service manager.
            IKeyManager iKeyManager = IKeyManager.Stub.asInterface(iServiceManager.getKeyManager());
            if (iKeyManager == null) {
                return 7102;
            }

            // Passes the key-set identifier through to checkKeyExistEx, whereas the two-argument
            // overload calls the service's plain checkKeyExist.
            nRet = iKeyManager.checkKeyExistEx(strKeySetIdentifier, nKeyIndex, nKeyType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return nRet;
    }

    /**
     * 检查密钥是否存在。
     * @param nKeyIndex 密钥索引
     * @param nKeyType  密钥类型
     * @return 错误码
     */
    @Override
    public int checkKeyExist(int nKeyIndex, int nKeyType) {
        int nRet = -1;
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                return 7102;
            }

            IKeyManager iKeyManager = IKeyManager.Stub.asInterface(iServiceManager.getKeyManager());
            if (iKeyManager == null) {
                return 7102;
            }

            // Same status convention as the three-argument overload: the service's code when the
            // call completes, 7102 when unbound, and -1 after a RemoteException.
            nRet = iKeyManager.checkKeyExist(nKeyIndex, nKeyType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return nRet;
    }

    /**
     * 使用指定类型的密钥对密文数据进行解密。
     * @param nKeyIndex          密钥索引
     * @param nKeyType           密钥类型
     * @param nAlgMode           算法
     * @param pbCipherData       密文数据
     * @param nCipherDataLen  密文数据长度，字节单位
     * @param pbIv               初始向量
     * @param nIvLen             初始向量长度
     * @param nPaddingMode       填充模式
     * @return 解密明文
     * @throws JalteDexException 服务不可用或解密失败时抛出
     */
    @Override
    public byte[] decryptData(int nKeyIndex, int nKeyType, int nAlgMode, byte[] pbCipherData, int nCipherDataLen, byte[] pbIv, int nIvLen, int nPaddingMode) throws JalteDexException {
        // The output buffer is the ciphertext length plus 16 spare bytes for the service to write
        // into, e.g. a 32-byte ciphertext gets a 48-byte buffer.
        byte[] pbPlainData = new byte[nCipherDataLen + 16];
        int pbPlainDataLenOut[] = new int[1]; // 返回长度

        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                // Unlike the int-returning methods, a missing service is thrown as
                // JalteDexException(7102) instead of being returned.
                throw new JalteDexException(7102);
            }

            IKeyManager iKeyManager = IKeyManager.Stub.asInterface(iServiceManager.getKeyManager());
            if (iKeyManager == null) {
                throw new JalteDexException(7102);
            }

            // Status 0 means success. Any other value is thrown as JalteDexException carrying that
            // same code.
            int nRet = iKeyManager.decryptData(nKeyIndex, nKeyType, nAlgMode, pbCipherData, nCipherDataLen, pbIv, nIvLen, nPaddingMode, pbPlainData, pbPlainDataLenOut);
            if (nRet == 0) {
                // The result is trimmed to the reported length, which must not exceed the buffer
                // or arraycopy throws. For example, a 48-byte buffer with a reported length of 32
                // yields a 32-byte array.
                byte[] pbPlainDataOut = new byte[pbPlainDataLenOut[0]];
                System.arraycopy(pbPlainData, 0, pbPlainDataOut, 0, pbPlainDataOut.length);
                return pbPlainDataOut;
            } else
                throw new JalteDexException(nRet);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Reached only after a RemoteException has been logged. Service errors and a missing
        // service leave through JalteDexException instead.
        return null;
    }

    /**
     * 删除所有对称密钥
     * @return 错误码
     */
    @Override
    public int deleteAllSymKey() {
        int nRet = -1;
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                return 7102;
            }

            IKeyManager iKeyManager = IKeyManager.Stub.asInterface(iServiceManager.getKeyManager());
            if (iKeyManager == null) {
                return 7102;
            }

            // The SDK's delete-all-symmetric-keys request maps onto the service's deleteKeyGroup
            // call.
            nRet = iKeyManager.deleteKeyGroup();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return nRet;
    }

    /**
     * 删除单个密钥
     * @param nKeyIndex 密钥索引
     * @param nKeyType  密钥类型
     * @return 错误码
     */
    @Override
    public int deleteKey(int nKeyIndex, int nKeyType) {
        int nRet = -1;
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                return 7102;
            }

            IKeyManager iKeyManager = IKeyManager.Stub.asInterface(iServiceManager.getKeyManager());
            if (iKeyManager == null) {
                return 7102;
            }

            // Returns the service's status for the single key at this index and type, 7102 when
            // unbound, or -1 after a RemoteException.
            nRet = iKeyManager.deleteKey(nKeyIndex, nKeyType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return nRet;
    }

    /**
     * 使用DUKPT密钥按ANSI X9.24-2017 标准对密文数据进行解密。
     * @param nKeyIndex          密钥索引
     * @param nKeyUsage          密钥用途
     * @param nWorkingKeyAlg     工作密钥算法
     * @param nAlgMode           算法
     * @param pbCipherData       密文数据
     * @param nCipherDataLen     密文数据长度，字节单位
     * @param pbIv               初始向量
     * @param nIvLen             初始向量长度
     * @param nPaddingMode       填充模式
     * @return 解密明文
     * @throws JalteDexException 服务不可用或解密失败时抛出
     */
    @Override
    public byte[] dukptDecryptData_X9_24_2017(int nKeyIndex, int nKeyUsage, int nWorkingKeyAlg, int nAlgMode, byte[] pbCipherData, int nCipherDataLen, byte[] pbIv, int nIvLen, int nPaddingMode) throws JalteDexException {
        // Same sizing rule as decryptData: ciphertext length plus 16, e.g. 16 bytes of ciphertext
        // gives a 32-byte buffer.
        byte[] pbPlainData = new byte[nCipherDataLen + 16];
        int pbPlainDataLenOut[] = new int[1]; // 返回长度

        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                throw new JalteDexException(7102);
            }

            IKeyManager iKeyManager = IKeyManager.Stub.asInterface(iServiceManager.getKeyManager());
            if (iKeyManager == null) {
                throw new JalteDexException(7102);
            }

            // Takes the key usage and working-key algorithm in place of a key type. A non-zero
            // status is thrown, while a RemoteException falls through to return null.
            int nRet = iKeyManager.dukptDecryptData_X9_24_2017(nKeyIndex, nKeyUsage, nWorkingKeyAlg, nAlgMode, pbCipherData, nCipherDataLen, pbIv, nIvLen, nPaddingMode, pbPlainData, pbPlainDataLenOut);
            if (nRet == 0) {
                byte[] pbPlainDataOut = new byte[pbPlainDataLenOut[0]];
                System.arraycopy(pbPlainData, 0, pbPlainDataOut, 0, pbPlainDataOut.length);
                return pbPlainDataOut;
            } else
                throw new JalteDexException(nRet);
        } catch (RemoteException e) {
            // Logged only; control then reaches the null return below.
            e.printStackTrace();
        }
        // Null is returned only after a RemoteException; every other failure is thrown.
        return null;
    }

    /**
     * 使用DUKPT密钥按ANSI X9.24-2017 标准对数据进行加密。
     * @param nKeyIndex          密钥索引
     * @param nKeyUsage          密钥用途
     * @param nWorkingKeyAlg     工作密钥算法
     * @param nAlgMode           算法
     * @param pbPlainData        明文数据
     * @param nPlainDataLen      明文数据长度，字节单位
     * @param pbIv               初始向量
     * @param nIvLen             初始向量长度
     * @param nPaddingMode       填充模式
     * @return                   加密密文
     * @throws JalteDexException 服务不可用或加密失败时抛出
     */
    @Override
    public byte[] dukptEncryptData_X9_24_2017(int nKeyIndex, int nKeyUsage, int nWorkingKeyAlg, int nAlgMode, byte[] pbPlainData, int nPlainDataLen, byte[] pbIv, int nIvLen, int nPaddingMode) throws JalteDexException {
        // The ciphertext buffer allows 16 bytes beyond the plaintext length, e.g. 20 plaintext
        // bytes get a 36-byte buffer.
        byte[] pbCipherData = new byte[nPlainDataLen + 16];
        int pbCipherDataLenOut[] = new int[1]; // 返回长度

        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                throw new JalteDexException(7102);
            }

            IKeyManager iKeyManager = IKeyManager.Stub.asInterface(iServiceManager.getKeyManager());
            if (iKeyManager == null) {
                throw new JalteDexException(7102);
            }

            int nRet = iKeyManager.dukptEncryptData_X9_24_2017(nKeyIndex, nKeyUsage, nWorkingKeyAlg, nAlgMode, pbPlainData, nPlainDataLen, pbIv, nIvLen, nPaddingMode, pbCipherData, pbCipherDataLenOut);
            if (nRet == 0) {
                // Copies exactly the reported number of cipher bytes, so callers never see the
                // unused tail of the 16-byte spare.
                byte[] pbCipherDataOut = new byte[pbCipherDataLenOut[0]];
                System.arraycopy(pbCipherData, 0, pbCipherDataOut, 0, pbCipherDataOut.length);
                return pbCipherDataOut;
            } else
                throw new JalteDexException(nRet);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 使用DUKPT密钥对数据计算MAC
     * @param nKeyIndex          密钥索引
     * @param nKeyUsage          密钥用途
     * @param pbIv               初始向量
     * @param nIvLen             初始向量长度
     * @param pbInputData        输入数据
     * @param nInputDataLen      输入数据长度，字节单位
     * @param nMacMode           MAC模式
     * @return MAC数据
     * @throws JalteDexException 服务不可用或计算失败时抛出
     */
    @Override
    public byte[] dukptGenMac(int nKeyIndex, int nKeyUsage, byte[] pbIv, int nIvLen, byte[] pbInputData, int nInputDataLen, int nMacMode) throws JalteDexException {
        // The MAC buffer is fixed at 16 bytes whatever the input length, and the result is cut to
        // the reported length, e.g. 8 bytes for an 8-byte MAC. A reported length above 16 makes
        // arraycopy throw.
        byte[] pbMacData = new byte[16];
        int pbMacDataLenOut[] = new int[1]; // 返回长度

        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                throw new JalteDexException(7102);
            }

            IKeyManager iKeyManager = IKeyManager.Stub.asInterface(iServiceManager.getKeyManager());
            if (iKeyManager == null) {
                throw new JalteDexException(7102);
            }

            // A non-zero status becomes JalteDexException; a RemoteException leads to a null
            // return.
            int nRet = iKeyManager.dukptGenMac(nKeyIndex, nKeyUsage, pbIv, nIvLen, pbInputData, nInputDataLen, nMacMode, pbMacData, pbMacDataLenOut);
            if (nRet == 0) {
                byte[] pbMacDataOut = new byte[pbMacDataLenOut[0]];
                System.arraycopy(pbMacData, 0, pbMacDataOut, 0, pbMacDataOut.length);
                return pbMacDataOut;
            } else
                throw new JalteDexException(nRet);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 对数据按ANSI X9.24-2017标准计算MAC
     * @param nKeyIndex          密钥索引
     * @param nKeyUsage          密钥用途
     * @param nWorkingKeyAlg     工作密钥算法
     * @param pbIv               初始向量
     * @param nIvLen             初始向量长度
     * @param pbInputData        输入数据
     * @param nInputDataLen      输入数据长度，字节单位
     * @param nMacMode           MAC模式
     * @return MAC数据
     * @throws JalteDexException 服务不可用或计算失败时抛出
     */
    @Override
    public byte[] dukptGenMac_X9_24_2017(int nKeyIndex, int nKeyUsage, int nWorkingKeyAlg, byte[] pbIv, int nIvLen, byte[] pbInputData, int nInputDataLen, int nMacMode) throws JalteDexException {
        // Same fixed 16-byte MAC buffer as dukptGenMac; this variant also passes the working-key
        // algorithm.
        byte[] pbMacData = new byte[16];
        int pbMacDataLenOut[] = new int[1]; // 返回长度

        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                throw new JalteDexException(7102);
            }

            IKeyManager iKeyManager = IKeyManager.Stub.asInterface(iServiceManager.getKeyManager());
            if (iKeyManager == null) {
                throw new JalteDexException(7102);
            }

            int nRet = iKeyManager.dukptGenMac_X9_24_2017(nKeyIndex, nKeyUsage, nWorkingKeyAlg, pbIv, nIvLen, pbInputData, nInputDataLen, nMacMode, pbMacData, pbMacDataLenOut);
            if (nRet == 0) {
                // The result array is sized from the reported length, so a reported 0 gives an
                // empty array rather than null.
                byte[] pbMacDataOut = new byte[pbMacDataLenOut[0]];
                System.arraycopy(pbMacData, 0, pbMacDataOut, 0, pbMacDataOut.length);
                return pbMacDataOut;
            } else
                throw new JalteDexException(nRet);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取密钥索引对应的ksn
     * @param nKeyIndex 密钥索引
     * @return KSN的十六进制字符串
     * @throws JalteDexException 服务不可用或获取失败时抛出
     */
    @Override
    public String dukptGetKsn(int nKeyIndex) throws JalteDexException {
        // The KSN buffer is 16 bytes, and its length comes back in a one-element byte array rather
        // than an int array.
        byte[] pbKsn = new byte[16];
        byte[] pbKsnLen = new byte[1]; // 返回长度
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                throw new JalteDexException(7102);
            }

            IKeyManager iKeyManager = IKeyManager.Stub.asInterface(iServiceManager.getKeyManager());
            if (iKeyManager == null) {
                throw new JalteDexException(7102);
            }

            int nRet = iKeyManager.dukptGetKsn(nKeyIndex, pbKsn, pbKsnLen);
            if (nRet == 0) {
                // Converts only the reported number of bytes, e.g. a reported length of 10 gives a
                // 20-character hex string. A length above 16 is clamped to 16, and a zero or
                // negative byte value gives an empty string.
                return byte2HexStr(pbKsn, pbKsnLen[0]);
            }
            else
                throw new JalteDexException(nRet);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将指定索引的DUKPT密钥KSN进行递增
     * @param nKeyIndex 密钥索引
     * @return 错误码
     */
    @Override
    public int dukptIncreaseKsn(int nKeyIndex) {
        int nRet = -1;
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                return 7102;
            }

            IKeyManager iKeyManager = IKeyManager.Stub.asInterface(iServiceManager.getKeyManager());
            if (iKeyManager == null) {
                return 7102;
            }

            // Returns the service's status, 7102 when unbound, or -1 if the remote call throws.
            nRet = iKeyManager.dukptIncreaseKsn(nKeyIndex);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return nRet;
    }

    /**
     * 使用指定类型的密钥对数据进行加密。
     * @param nKeyIndex          密钥索引
     * @param nKeyType           密钥类型
     * @param nAlgMode           算法
     * @param pbPlainData        明文数据
     * @param nPlainDataLen      明文数据长度，字节单位
     * @param pbIv               初始向量
     * @param nIvLen             初始向量长度
     * @param nPaddingMode       填充模式
     * @return                   加密密文
     * @throws JalteDexException 服务不可用或加密失败时抛出
     */
    @Override
    public byte[] encryptData(int nKeyIndex, int nKeyType, int nAlgMode, byte[] pbPlainData, int nPlainDataLen, byte[] pbIv, int nIvLen, int nPaddingMode) throws JalteDexException {
        // The ciphertext buffer is plaintext length plus 16, the same sizing as the DUKPT encrypt
        // path.
        byte[] pbCipherData = new byte[nPlainDataLen + 16];
        int pbCipherDataLenOut[] = new int[1]; // 返回长度
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                throw new JalteDexException(7102);
            }

            IKeyManager iKeyManager = IKeyManager.Stub.asInterface(iServiceManager.getKeyManager());
            if (iKeyManager == null) {
                throw new JalteDexException(7102);
            }

            // Non-zero status is thrown as JalteDexException. On status 0, the reported length
            // picks how many bytes are copied out.
            int nRet = iKeyManager.encryptData(nKeyIndex, nKeyType, nAlgMode, pbPlainData, nPlainDataLen, pbIv, nIvLen, nPaddingMode, pbCipherData, pbCipherDataLenOut);
            if (nRet == 0) {
                byte[] pbCipherDataOut = new byte[pbCipherDataLenOut[0]];
                System.arraycopy(pbCipherData, 0, pbCipherDataOut, 0, pbCipherDataOut.length);
                return pbCipherDataOut;
            } else
                throw new JalteDexException(nRet);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 对数据计算MAC
     * @param nKeyIndex          密钥索引
     * @param nKeyType           密钥类型
     * @param pbIv               初始向量
     * @param nIvLen             初始向量长度
     * @param pbInputData        输入数据
     * @param nInputDataLen      输入数据长度，字节单位
     * @param nMacMode           MAC模式
     * @return MAC数据
     * @throws JalteDexException 服务不可用或计算失败时抛出
     */
    @Override
    public byte[] genMac(int nKeyIndex, int nKeyType, byte[] pbIv, int nIvLen, byte[] pbInputData, int nInputDataLen, int nMacMode) throws JalteDexException {
        // The 16-byte MAC buffer is trimmed afterwards to the length the service reports.
        byte[] pbMacData = new byte[16];
        int pbMacDataLenOut[] = new int[1]; // 返回长度

        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                throw new JalteDexException(7102);
            }

            IKeyManager iKeyManager = IKeyManager.Stub.asInterface(iServiceManager.getKeyManager());
            if (iKeyManager == null) {
                throw new JalteDexException(7102);
            }

            // Identical flow to dukptGenMac but keyed by key type instead of key usage.
            int nRet = iKeyManager.genMac(nKeyIndex, nKeyType, pbIv, nIvLen, pbInputData, nInputDataLen, nMacMode, pbMacData, pbMacDataLenOut);
            if (nRet == 0) {
                byte[] pbMacDataOut = new byte[pbMacDataLenOut[0]];
                System.arraycopy(pbMacData, 0, pbMacDataOut, 0, pbMacDataOut.length);
                return pbMacDataOut;
            } else
                throw new JalteDexException(nRet);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取密钥具体信息
     * @param nKeyIndex         密钥索引
     * @param nKeyType          密钥类型
     * @param nKcvType          KCV类型
     * @param keyInfo           按照索引返回密钥信息
     * @return 错误码
     */
    @Override
    public int getKeyInfo(int nKeyIndex, int nKeyType, int nKcvType, KeyInfoResponse keyInfo){
        int nRet = -1;
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                return 7102;
            }

            IKeyManager iKeyManager = IKeyManager.Stub.asInterface(iServiceManager.getKeyManager());
            if (iKeyManager == null) {
                return 7102;
            }

            // A fresh AIDL response object for the service to fill; its fields reach the caller's
            // keyInfo only on success.
            IKeyInfoResponse iKeyInfoResponse = new IKeyInfoResponse();
            nRet = iKeyManager.getKeyInfo(nKeyIndex, nKeyType, nKcvType, iKeyInfoResponse);
            // On a non-zero status only the exist flag is cleared, and algorithm, length and KCV
            // in keyInfo keep their previous values. A missing service or a RemoteException leaves
            // keyInfo untouched entirely.
            if (nRet == 0) {
                keyInfo.setAlgType(iKeyInfoResponse.getAlgType());
                keyInfo.setKeyLen(iKeyInfoResponse.getKeyLen());
                keyInfo.setKcv(iKeyInfoResponse.getKcv());
                keyInfo.setExist(true);
            }
            else
                keyInfo.setExist(false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return nRet;
    }

    /**
     * 导入ksn到特定索引
     * @param nKeyIndex 密钥索引
     * @param pbKsn     ksn
     * @param nKsnLen   ksn长度
     * @return 错误码
     */
    @Override
    public int importKsn(int nKeyIndex, byte[] pbKsn, int nKsnLen) {
        int nRet = -1;
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                return 7102;
            }

            IKeyManager iKeyManager = IKeyManager.Stub.asInterface(iServiceManager.getKeyManager());
            if (iKeyManager == null) {
                return 7102;
            }

            // The KSN bytes and their length are passed through unchanged; the result is the
            // service's status, 7102, or -1.
            nRet = iKeyManager.importKsn(nKeyIndex, pbKsn, nKsnLen);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return nRet;
    }

    /**
     * 灌入密文密钥
     * @param keyInfo 灌入密钥信息
     * @return 错误码
     */
    @Override
    public int injectCipherKey(CipherKeyInfo keyInfo) {
        int nRet = -1;
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                return 7102;
            }

            IKeyManager iKeyManager = IKeyManager.Stub.asInterface(iServiceManager.getKeyManager());
            if (iKeyManager == null) {
                return 7102;
            }

            // Copies all nine fields of the SDK CipherKeyInfo into the AIDL object, including the
            // protection key's index and type alongside the cipher key value.
            ICipherKeyInfo cipherKeyInfo = new ICipherKeyInfo();
            cipherKeyInfo.setIksn(keyInfo.getIksn());
            cipherKeyInfo.setKeyType(keyInfo.getKeyType());
            cipherKeyInfo.setKcvType(keyInfo.getKcvType());
            cipherKeyInfo.setKeyAlg(keyInfo.getKeyAlg());
            cipherKeyInfo.setKeyIndex(keyInfo.getKeyIndex());
            cipherKeyInfo.setKcv(keyInfo.getKcv());
            cipherKeyInfo.setCipherKeyValue(keyInfo.getCipherKeyValue());
            cipherKeyInfo.setIndexProtectionKey(keyInfo.getIndexProtectionKey());
            cipherKeyInfo.setTypeProtectionKey(keyInfo.getTypeProtectionKey());
            // keyInfo must not be null, since its getters run before the remote call.
            nRet = iKeyManager.injectCipherKey(cipherKeyInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return nRet;
    }

    /**
     * 灌入明文密钥
     * @param keyInfo 灌入密钥信息
     * @return 错误码
     */
    @Override
    public int injectPlainKey(PlainKeyInfo keyInfo) {
        int nRet = -1;
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                return 7102;
            }

            IKeyManager iKeyManager = IKeyManager.Stub.asInterface(iServiceManager.getKeyManager());
            if (iKeyManager == null) {
                return 7102;
            }

            // Copies seven fields: the same mapping as injectCipherKey minus the two
            // protection-key fields, with the plain key value in place of the cipher value.
            IPlainKeyInfo plainKeyInfo = new IPlainKeyInfo();
            plainKeyInfo.setIksn(keyInfo.getIksn());
            plainKeyInfo.setKeyType(keyInfo.getKeyType());
            plainKeyInfo.setKcvType(keyInfo.getKcvType());
            plainKeyInfo.setKeyAlg(keyInfo.getKeyAlg());
            plainKeyInfo.setKeyIndex(keyInfo.getKeyIndex());
            plainKeyInfo.setKeyValue(keyInfo.getKeyValue());
            plainKeyInfo.setKcv(keyInfo.getKcv());
            nRet = iKeyManager.injectPlainKey(plainKeyInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return nRet;
    }

    /**
     * 灌入TR31密文密钥
     * @param nKeyIndex 灌入密钥索引
     * @param nKeyType  灌入密钥类型
     * @param nKbpkIndex 传输密钥索引
     * @param pkeyBlock 密钥密文
     * @param nKeyLength keyBlock 长度
     * @param pbKsn ksn数据
     * @param nKsnLen ksn的长度
     * @param nKcvType  KCV类型
     * @param pKcv   KCV数据
     * @param nKcvLen   KCV数据长度，字节单位
     * @return 错误码
     */
    @Override
    public int loadTr31KeyByIndex(int nKeyIndex, int nKeyType, int nKbpkIndex, byte[] pkeyBlock, int nKeyLength, byte[] pbKsn, int nKsnLen, int nKcvType, byte[] pKcv, int nKcvLen) {
        int nRet = -1;
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                return 7102;
            }

            IKeyManager iKeyManager = IKeyManager.Stub.asInterface(iServiceManager.getKeyManager());
            if (iKeyManager == null) {
                return 7102;
            }

            // All ten arguments pass through unchanged; the result is the service's status, 7102
            // when unbound, or -1 after a RemoteException.
            nRet = iKeyManager.loadTr31KeyByIndex(nKeyIndex, nKeyType, nKbpkIndex, pkeyBlock, nKeyLength, pbKsn, nKsnLen, nKcvType, pKcv, nKcvLen);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return nRet;
    }

    /**
     * 设置密钥组标识
     * @param strKeySetIdentifier  密钥组标识字符串
     * @throws JalteDexException 服务不可用或设置失败时抛出
     */
    @Override
    public void setKeySetIdentifier(String strKeySetIdentifier) throws JalteDexException {
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                throw new JalteDexException(7102);
            }

            IKeyManager iKeyManager = IKeyManager.Stub.asInterface(iServiceManager.getKeyManager());
            if (iKeyManager == null) {
                throw new JalteDexException(7102);
            }

            // Returns normally only on status 0; any other status is thrown as JalteDexException
            // with that code.
            int nRet = iKeyManager.setKeyGroupIdentifier(strKeySetIdentifier);
            if (nRet != 0)
                throw new JalteDexException(nRet);

        } catch (RemoteException e) {
            e.printStackTrace();
            // Unlike the other methods, a RemoteException here is rethrown as
            // JalteDexException(-1), so a failed call never returns silently.
            throw new JalteDexException(-1);
        }
    }
}
