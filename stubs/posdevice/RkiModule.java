// Stand-in for the device's remote key injection (device): its RSA key pair and CSR, the device, trusted and RKMS
// certificates it is given, nonces, TR-34 session keys and key loads (java.security).
package posdevice;

import static posdevice.PosService.BAD_PARAM;
import static posdevice.PosService.FAILED;

import app.codec.HexUtils;
import android.util.Base64;

import com.jaltedex.service.aidl.rki.ICertificateResponse;
import com.jaltedex.service.aidl.rki.ICsrResponse;
import com.jaltedex.service.aidl.rki.IDeviceNonceResponse;
import com.jaltedex.service.aidl.rki.IRKIManager;
import com.jaltedex.service.aidl.rki.ISessionResponse;
import com.jaltedex.service.aidl.rki.ISignatureResponse;
import com.jaltedex.service.aidl.rki.ITR34KeyResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

/**
 * Certificates and CSRs travel as Base64 DER (format 0) or PEM (1). The CSR makes the device's key pair (RSA, of the
 * size asked) for the subject CN=serial number; a device certificate must hold that key and, like an RKMS
 * certificate, be signed by a trusted certificate. Hash algorithms: 0 SHA-1, 1 SHA-224, 2 SHA-256, 3 SHA-384,
 * 4 SHA-512. A TR-34 session key (algorithm as Keys numbers them) comes back enciphered under the RKMS encryption
 * certificate's key with the RSA padding asked (RSAPaddingMode), followed by the device's SHA-256 signature of that and
 * the RKMS nonce; it then unwraps TR-31 blocks. A TR-34 key block is the key enciphered (PKCS#1) under the device key,
 * followed by the RKMS signing key's SHA-256 signature of that and the device's last nonce.
 */
class RkiModule extends IRKIManager.Stub {
    private static final String[] PADDINGS = {"NoPadding", "PKCS1Padding", "OAEPWithSHA-1AndMGF1Padding",
            "OAEPWithSHA-256AndMGF1Padding"};
    private static final String[] HASHES = {"SHA1", "SHA224", "SHA256", "SHA384", "SHA512"};
    /** The DER of the sha256WithRSAEncryption algorithm identifier. */
    private static final byte[] SHA256_RSA = PosService.bytes("300D06092A864886F70D01010B0500");

    private final Keys keys;
    private final SecureRandom random = new SecureRandom();
    private KeyPair device;
    X509Certificate deviceCertificate;
    private final Map<X500Principal, X509Certificate> trusted = new HashMap<>();
    /** By CertUsage: encryption, signing. */
    private final X509Certificate[] rkms = new X509Certificate[2];
    private byte[] nonce;
    private Keys.Key session;

    RkiModule(Keys keys) {
        this.keys = keys;
    }

    @Override
    public IDeviceNonceResponse genDeviceNonce(int randomByteLen) {
        IDeviceNonceResponse response = new IDeviceNonceResponse();
        if (randomByteLen <= 0) {
            response.errorCode = BAD_PARAM;
            return response;
        }
        nonce = new byte[randomByteLen];
        random.nextBytes(nonce);
        response.randomBytes = nonce.clone();
        return response;
    }

    @Override
    public ISessionResponse genSessionKeyByTR34(int keyAlgType, String rkmsNonce, int paddingMode) {
        ISessionResponse response = new ISessionResponse();
        response.errorCode = Keys.code(() -> {
            byte[] key = new byte[Keys.LENGTHS[keyAlgType]];
            random.nextBytes(key);
            byte[] wrapped = rsa(paddingMode, Cipher.ENCRYPT_MODE, need(rkms[0]).getPublicKey()).doFinal(key);
            byte[] signed = sign(2, Keys.concat(wrapped, rkmsNonce.getBytes(StandardCharsets.UTF_8)));
            session = new Keys.Key(keyAlgType, key, null);
            response.tr34String = Base64.encodeToString(Keys.concat(wrapped, signed), Base64.NO_WRAP);
            return 0;
        });
        return response;
    }

    @Override
    public ISignatureResponse genSignatureByDeviceKey(String data, int signAlg) {
        ISignatureResponse response = new ISignatureResponse();
        response.errorCode = Keys.code(() -> {
            response.signature = Base64.encodeToString(sign(signAlg, Base64.decode(data, Base64.DEFAULT)),
                    Base64.NO_WRAP);
            return 0;
        });
        return response;
    }

    @Override
    public ICertificateResponse getDeviceCertificate(int dataType) {
        return certificate(deviceCertificate, dataType);
    }

    @Override
    public ICsrResponse getDeviceCsr(String keyAlgorithm, int bitsOfAlgorithm, int csrDataFormat,
                                     String serialNumber) {
        ICsrResponse response = new ICsrResponse();
        response.errorCode = Keys.code(() -> {
            if (!"RSA".equals(keyAlgorithm) || csrDataFormat < 0 || csrDataFormat > 1) {
                throw new IllegalArgumentException("CSR");
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlgorithm);
            generator.initialize(bitsOfAlgorithm, random);
            device = generator.generateKeyPair();
            deviceCertificate = null;
            byte[] info = der(0x30, der(0x02, new byte[1]), new X500Principal("CN=" + serialNumber).getEncoded(),
                    device.getPublic().getEncoded(), der(0xA0));
            byte[] csr = der(0x30, info, SHA256_RSA, der(0x03, new byte[1], sign(2, info)));
            response.csrData = encode(csr, "CERTIFICATE REQUEST", csrDataFormat);
            return 0;
        });
        return response;
    }

    @Override
    public ICertificateResponse getTrustedCertificate(String certSubject, int dataType) {
        return certificate(trusted.get(new X500Principal(certSubject)), dataType);
    }

    @Override
    public int loadDeviceCertificate(String certificate, int type) {
        return Keys.code(() -> {
            X509Certificate loaded = verified(certificate, type);
            if (!loaded.getPublicKey().equals(need(device).getPublic())) {
                throw new GeneralSecurityException("not the device key");
            }
            deviceCertificate = loaded;
            return 0;
        });
    }

    @Override
    public int loadTr31Key(int emvKeyIndex, int emvKeyFormat, byte[] keyBlock, int keyBlockLen, byte[] ksn, int ksnLen,
                           int kcvType, byte[] checkValue, int checkValueLen) {
        return Keys.code(() -> keys.loadTr31(keys.group, emvKeyIndex, emvKeyFormat, need(session), keyBlock,
                keyBlockLen, ksn, ksnLen, kcvType, checkValue, checkValueLen));
    }

    @Override
    public ITR34KeyResponse loadTr34Key(int keyIndex, int keyType, int keyAlgType, byte[] keyBlockData,
                                        int keyBlockLen, byte[] ksnData, int ksnLen, int kcvType, byte[] kcv,
                                        int kcvLen, String deviceNonce) {
        ITR34KeyResponse response = new ITR34KeyResponse();
        response.errorCode = Keys.code(() -> {
            byte[] block = Keys.take(keyBlockData, keyBlockLen);
            int split = (((RSAPublicKey) need(device).getPublic()).getModulus().bitLength() + 7) / 8;
            byte[] wrapped = Arrays.copyOf(block, split);
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(need(rkms[1]).getPublicKey());
            verifier.update(Keys.concat(wrapped, need(nonce)));
            if (!HexUtils.toHex(nonce).equalsIgnoreCase(deviceNonce)
                    || !verifier.verify(Arrays.copyOfRange(block, split, block.length))) {
                throw new GeneralSecurityException("TR-34 key block");
            }
            nonce = null;
            byte[] key = rsa(2, Cipher.DECRYPT_MODE, device.getPrivate()).doFinal(wrapped);
            keys.put(keys.group, keyIndex, keyType, keyAlgType, key, Keys.take(ksnData, ksnLen), kcvType,
                    Keys.take(kcv, kcvLen));
            response.kcvData = HexUtils.toHex(Keys.kcv(new Keys.Key(keyAlgType, key, null), kcvType));
            return 0;
        });
        return response;
    }

    @Override
    public int loadTrustedCertificate(String certificate, int type) {
        return Keys.code(() -> {
            X509Certificate loaded = parse(certificate, type);
            trusted.put(loaded.getSubjectX500Principal(), loaded);
            return 0;
        });
    }

    @Override
    public int setAndVerifyRkmsCertificate(int certUsage, String certificate, int certDataFormat) {
        return Keys.code(() -> {
            rkms[certUsage] = verified(certificate, certDataFormat);
            return 0;
        });
    }

    @Override
    public int verifySignatureByRkmsKey(String data, String signature, int signAlg) {
        return Keys.code(() -> {
            Signature verifier = Signature.getInstance(HASHES[signAlg] + "withRSA");
            verifier.initVerify(need(rkms[1]).getPublicKey());
            verifier.update(Base64.decode(data, Base64.DEFAULT));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT)) ? 0 : FAILED;
        });
    }

    /** An RSA cipher with an RSAPaddingMode padding. */
    static Cipher rsa(int padding, int mode, Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/" + PADDINGS[padding - 1]);
        cipher.init(mode, key);
        return cipher;
    }

    private static <T> T need(T held) {
        if (held == null) {
            throw new IllegalStateException("not set up");
        }
        return held;
    }

    private byte[] sign(int hash, byte[] data) throws GeneralSecurityException {
        Signature signer = Signature.getInstance(HASHES[hash] + "withRSA");
        signer.initSign(need(device).getPrivate());
        signer.update(data);
        return signer.sign();
    }

    private ICertificateResponse certificate(X509Certificate certificate, int format) {
        ICertificateResponse response = new ICertificateResponse();
        response.errorCode = Keys.code(() -> {
            if (certificate == null) {
                return FAILED;
            }
            response.deviceCertification = encode(certificate.getEncoded(), "CERTIFICATE", format);
            return 0;
        });
        return response;
    }

    private static X509Certificate parse(String certificate, int format) throws GeneralSecurityException {
        if (format < 0 || format > 1) {
            throw new IllegalArgumentException("format " + format);
        }
        byte[] data = format == 0 ? Base64.decode(certificate, Base64.DEFAULT)
                : certificate.getBytes(StandardCharsets.US_ASCII);
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(data));
    }

    /** A certificate signed by a trusted certificate, within its validity. */
    private X509Certificate verified(String certificate, int format) throws GeneralSecurityException {
        X509Certificate parsed = parse(certificate, format);
        X509Certificate issuer = trusted.get(parsed.getIssuerX500Principal());
        if (issuer == null) {
            throw new GeneralSecurityException("issuer not trusted");
        }
        parsed.verify(issuer.getPublicKey());
        parsed.checkValidity();
        return parsed;
    }

    private static String encode(byte[] der, String label, int format) {
        return format == 0 ? Base64.encodeToString(der, Base64.NO_WRAP)
                : "-----BEGIN " + label + "-----\n" + Base64.encodeToString(der, Base64.DEFAULT) + "-----END " + label
                + "-----\n";
    }

    /** A DER element: its tag, its length and the parts as its content. */
    private static byte[] der(int tag, byte[]... parts) {
        byte[] content = Keys.concat(parts);
        int n = content.length;
        byte[] length = n < 0x80 ? new byte[] {(byte) n} : n < 0x100 ? new byte[] {(byte) 0x81, (byte) n}
                : new byte[] {(byte) 0x82, (byte) (n >> 8), (byte) n};
        return Keys.concat(new byte[] {(byte) tag}, length, content);
    }
}
