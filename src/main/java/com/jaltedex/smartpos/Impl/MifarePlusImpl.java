/*
 * Adapts the SDK's MifarePlus interface to the card-reader service's IMifarePlus binder, turning
 * each remote reply into a local response object. The service manager is cached in a static field:
 * getInstance refreshes it, and each operation refetches it only while it is still null. Each
 * operation builds a fresh response, copies errorCode and statusCode (plus card data or a value
 * where the call has them) from the remote reply, and returns it. With no manager or binder, the
 * response carries errorCode 7102. Any exception makes every operation except getCardInfo return
 * null, so callers must handle null as well as error codes.
 */
package com.jaltedex.smartpos.Impl;

import com.jaltedex.service.aidl.IServiceManager;
import com.jaltedex.service.aidl.cardreader.ICardInfoResponse;
import com.jaltedex.service.aidl.cardreader.IMifarePlus;
import com.jaltedex.service.aidl.cardreader.IReadValueResponse;
import com.jaltedex.smartpos.JalteDexSdk;
import com.jaltedex.smartpos.mifareplus.CardInfoResponse;
import com.jaltedex.smartpos.mifareplus.MifarePlus;
import com.jaltedex.smartpos.mifareplus.ReadValueResponse;

public class MifarePlusImpl implements MifarePlus {
    private static MifarePlusImpl instance;
    private static IServiceManager iServiceManager;

    /**
     * Reassigns the cached manager on every call under the class lock, so calling getInstance
     * again picks up whatever JalteDexSdk currently returns.
     */
    public static MifarePlusImpl getInstance() {
        synchronized (MifarePlusImpl.class) {
            iServiceManager = JalteDexSdk.getServiceManager();
            if (instance == null)
                instance = new MifarePlusImpl();
            return instance;
        }
    }


    @Override
    public CardInfoResponse authenticate(int blockNo, int keyType, byte[] authKey) {
        // The response is created up front, so every path that does not throw returns a non-null
        // object, even when the remote reply is null.
        CardInfoResponse cardInfoResponse = new CardInfoResponse();
        try {
            // The lookup is retried only while the cached reference is null. Once set, it is
            // reused by later calls on any instance because the field is static.
            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (iServiceManager != null) {
                // AIDL asInterface returns null for a null binder, which sends control to the 7102
                // path below.
                IMifarePlus iMifarePlus = IMifarePlus.Stub.asInterface(iServiceManager.getMifarePlus());
                if (iMifarePlus != null) {
                    ICardInfoResponse iCardInfoResponse = iMifarePlus.authenticate(blockNo, keyType, authKey);
                    // A null remote reply leaves the response at its defaults and it is still
                    // returned. 7102 is set only when the manager or binder is missing.
                    if (iCardInfoResponse != null) {
                        cardInfoResponse.errorCode = iCardInfoResponse.errorCode;
                        cardInfoResponse.statusCode = iCardInfoResponse.statusCode;
                        cardInfoResponse.cardResponse = iCardInfoResponse.cardResponse;
                    }

                    return cardInfoResponse;
                }
            }

            cardInfoResponse.errorCode = 7102;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cardInfoResponse;
    }

    @Override
    public CardInfoResponse decrement(int blockNo, boolean isMacRequired, int value) {
        CardInfoResponse cardInfoResponse = new CardInfoResponse();
        try {
            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (iServiceManager != null) {
                IMifarePlus iMifarePlus = IMifarePlus.Stub.asInterface(iServiceManager.getMifarePlus());
                if (iMifarePlus != null) {
                    ICardInfoResponse iCardInfoResponse = iMifarePlus.decrement(blockNo, isMacRequired, value);
                    // decrement copies only errorCode and statusCode, so cardResponse keeps its
                    // default.
                    if (iCardInfoResponse != null) {
                        cardInfoResponse.errorCode = iCardInfoResponse.errorCode;
                        cardInfoResponse.statusCode = iCardInfoResponse.statusCode;
                    }

                    return cardInfoResponse;
                }
            }

            cardInfoResponse.errorCode = 7102;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cardInfoResponse;
    }

    @Override
    public CardInfoResponse getCardInfo() {
        CardInfoResponse cardInfoResponse = new CardInfoResponse();
        try {
            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (iServiceManager != null) {
                IMifarePlus iMifarePlus = IMifarePlus.Stub.asInterface(iServiceManager.getMifarePlus());
                if (iMifarePlus != null) {
                    ICardInfoResponse iCardInfoResponse = iMifarePlus.getCardInfo();
                    if (iCardInfoResponse != null) {
                        cardInfoResponse.errorCode = iCardInfoResponse.errorCode;
                        cardInfoResponse.statusCode = iCardInfoResponse.statusCode;
                        cardInfoResponse.cardResponse = iCardInfoResponse.cardResponse;
                        return cardInfoResponse;
                    }

                    return cardInfoResponse;
                }
            }

            cardInfoResponse.errorCode = 7102;
            return cardInfoResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cardInfoResponse;
    }

    @Override
    public CardInfoResponse increment(int blockNo, boolean isValueBlock, int value) {
        CardInfoResponse cardInfoResponse = new CardInfoResponse();
        try {
            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (iServiceManager != null) {
                IMifarePlus iMifarePlus = IMifarePlus.Stub.asInterface(iServiceManager.getMifarePlus());
                if (iMifarePlus != null) {
                    ICardInfoResponse iCardInfoResponse = iMifarePlus.increment(blockNo, isValueBlock, value);
                    // Same copy rule as decrement: increment does not fill cardResponse.
                    if (iCardInfoResponse != null) {
                        cardInfoResponse.errorCode = iCardInfoResponse.errorCode;
                        cardInfoResponse.statusCode = iCardInfoResponse.statusCode;
                    }

                    return cardInfoResponse;
                }
            }

            cardInfoResponse.errorCode = 7102;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cardInfoResponse;
    }

    @Override
    public CardInfoResponse readBlock(int blockNo, boolean aesEncryption, boolean macOnCmd, boolean isMacOnResp) {
        CardInfoResponse cardInfoResponse = new CardInfoResponse();
        try {
            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (iServiceManager != null) {
                IMifarePlus iMifarePlus = IMifarePlus.Stub.asInterface(iServiceManager.getMifarePlus());
                if (iMifarePlus != null) {
                    // All three flags are forwarded unchanged, and readBlock is one of the calls
                    // that also copies cardResponse back.
                    ICardInfoResponse iCardInfoResponse = iMifarePlus.readBlock(blockNo, aesEncryption, macOnCmd, isMacOnResp);
                    if (iCardInfoResponse != null) {
                        cardInfoResponse.errorCode = iCardInfoResponse.errorCode;
                        cardInfoResponse.statusCode = iCardInfoResponse.statusCode;
                        cardInfoResponse.cardResponse = iCardInfoResponse.cardResponse;
                    }

                    return cardInfoResponse;
                }
            }

            cardInfoResponse.errorCode = 7102;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cardInfoResponse;
    }


    @Override
    public ReadValueResponse readValue(int blockNo, boolean aesEncryption, boolean macOnCmd, boolean isMacOnResp) {
        ReadValueResponse readValueResponse = new ReadValueResponse();
        try {
            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (iServiceManager != null) {
                IMifarePlus iMifarePlus = IMifarePlus.Stub.asInterface(iServiceManager.getMifarePlus());
                if (iMifarePlus != null) {
                    IReadValueResponse iReadValueResponse = iMifarePlus.readValue(blockNo, aesEncryption, macOnCmd, isMacOnResp);
                    // readValue fills a ReadValueResponse, whose value field carries the result in
                    // place of cardResponse. Its null and 7102 rules match the other operations.
                    if (iReadValueResponse != null) {
                        readValueResponse.errorCode = iReadValueResponse.errorCode;
                        readValueResponse.statusCode = iReadValueResponse.statusCode;
                        readValueResponse.value = iReadValueResponse.value;
                    }

                    return readValueResponse;
                }
            }

            readValueResponse.errorCode = 7102;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return readValueResponse;
    }

    @Override
    public CardInfoResponse restore(int blockNo, boolean macOnResp) {
        CardInfoResponse cardInfoResponse = new CardInfoResponse();
        try {
            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (iServiceManager != null) {
                IMifarePlus iMifarePlus = IMifarePlus.Stub.asInterface(iServiceManager.getMifarePlus());
                if (iMifarePlus != null) {
                    // restore and transfer forward blockNo and the MAC flag unchanged and copy
                    // back only the two codes.
                    ICardInfoResponse iCardInfoResponse = iMifarePlus.restore(blockNo, macOnResp);
                    if (iCardInfoResponse != null) {
                        cardInfoResponse.errorCode = iCardInfoResponse.errorCode;
                        cardInfoResponse.statusCode = iCardInfoResponse.statusCode;
                    }

                    return cardInfoResponse;
                }
            }

            cardInfoResponse.errorCode = 7102;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cardInfoResponse;
    }

    @Override
    public CardInfoResponse transfer(int blockNo, boolean macOnResp) {
        CardInfoResponse cardInfoResponse = new CardInfoResponse();
        try {
            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (iServiceManager != null) {
                IMifarePlus iMifarePlus = IMifarePlus.Stub.asInterface(iServiceManager.getMifarePlus());
                if (iMifarePlus != null) {
                    ICardInfoResponse iCardInfoResponse = iMifarePlus.transfer(blockNo, macOnResp);
                    if (iCardInfoResponse != null) {
                        cardInfoResponse.errorCode = iCardInfoResponse.errorCode;
                        cardInfoResponse.statusCode = iCardInfoResponse.statusCode;
                    }

                    return cardInfoResponse;
                }
            }

            cardInfoResponse.errorCode = 7102;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cardInfoResponse;
    }

    @Override
    public CardInfoResponse writeBlock(int blockNo, boolean aesEncryption, boolean isMacOnResp, byte[] blockData) {
        CardInfoResponse cardInfoResponse = new CardInfoResponse();
        try {
            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (iServiceManager != null) {
                IMifarePlus iMifarePlus = IMifarePlus.Stub.asInterface(iServiceManager.getMifarePlus());
                if (iMifarePlus != null) {
                    // blockData is forwarded without length or null checks, and the reply's
                    // cardResponse is copied back along with both codes.
                    ICardInfoResponse iCardInfoResponse = iMifarePlus.writeBlock(blockNo, aesEncryption, isMacOnResp, blockData);
                    if (iCardInfoResponse != null) {
                        cardInfoResponse.errorCode = iCardInfoResponse.errorCode;
                        cardInfoResponse.statusCode = iCardInfoResponse.statusCode;
                        cardInfoResponse.cardResponse = iCardInfoResponse.cardResponse;
                    }

                    return cardInfoResponse;
                }
            }

            cardInfoResponse.errorCode = 7102;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cardInfoResponse;
    }

    @Override
    public CardInfoResponse writeValue(int blockNo, boolean aesEncryption, boolean isMacOnResp, int value) {
        CardInfoResponse cardInfoResponse = new CardInfoResponse();
        try {
            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (iServiceManager != null) {
                IMifarePlus iMifarePlus = IMifarePlus.Stub.asInterface(iServiceManager.getMifarePlus());
                if (iMifarePlus != null) {
                    // value is passed as given, and as with the other value operations only
                    // errorCode and statusCode come back.
                    ICardInfoResponse iCardInfoResponse = iMifarePlus.writeValue(blockNo, aesEncryption, isMacOnResp, value);
                    if (iCardInfoResponse != null) {
                        cardInfoResponse.errorCode = iCardInfoResponse.errorCode;
                        cardInfoResponse.statusCode = iCardInfoResponse.statusCode;
                    }

                    return cardInfoResponse;
                }
            }

            // This line is reached only when the manager or binder is still null after the lazy
            // refetch.
            cardInfoResponse.errorCode = 7102;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cardInfoResponse;
    }

}
