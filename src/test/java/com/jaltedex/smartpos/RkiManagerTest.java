/*
 * Acts as the remote key management server toward the device's RKI manager. The test creates the
 * RKMS key pair and certificates, signs and wraps keys, and checks what the device returns against
 * the same key material. The main test runs the whole sequence in the order the manager needs:
 * trusted root, RKMS certificates, device CSR and certificate, signatures both ways, a TR-34
 * session key used as the KBPK of a TR-31 block, and a TR-34 key bound to a device nonce. The
 * device public key is read from the CSR and kept in a field for verifiedByDevice.
 */
package com.jaltedex.smartpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.jaltedex.smartpos.rki.CertDataFormat;
import com.jaltedex.smartpos.rki.CertUsage;
import com.jaltedex.smartpos.rki.RKIManager;
import com.jaltedex.smartpos.rki.RSAPaddingMode;
import com.jaltedex.smartpos.rki.response.TR34KeyResponse;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;

/** The test is the RKMS; hash algorithm 2 is SHA-256. */
@RunWith(RobolectricTestRunner.class)
public class RkiManagerTest {
    private static final byte[] DATA = "terminal 0001".getBytes(StandardCharsets.US_ASCII);
    /**
     * One 1024-bit RSA pair serves the whole class, so every RSA block here is 128 bytes.
     */
    private static final KeyPair RKMS = pair();

    private JalteDexSdk sdk;
    private RKIManager rki;
    private PublicKey device;

    @Before
    public void bind() {
        sdk = JalteDexSdkTest.bindDevice();
        rki = sdk.getRKIManager();
    }

    private static KeyPair pair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must offer RSA key generation, so this only turns the checked
            // exception into a test failure.
            throw new AssertionError(e);
        }
    }

    /** Base64 DER of a certificate signed by the RKMS key. */
    private static String certificate(String subject, PublicKey key, String issuer) throws Exception {
        V3TBSCertificateGenerator generator = new V3TBSCertificateGenerator();
        AlgorithmIdentifier sha256Rsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption,
                DERNull.INSTANCE);
        // nanoTime keeps serials distinct between the certificates made in one run.
        generator.setSerialNumber(new ASN1Integer(System.nanoTime()));
        generator.setSignature(sha256Rsa);
        generator.setIssuer(new X500Name(issuer));
        generator.setSubject(new X500Name(subject));
        generator.setStartDate(new Time(new Date(0)));
        // Validity runs from the epoch to 4,000,000,000,000 ms after it, so the certificates are
        // in date whenever the test runs.
        generator.setEndDate(new Time(new Date(4_000_000_000_000L)));
        generator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
        TBSCertificate tbs = generator.generateTBSCertificate();
        // The signature is always made with the RKMS private key, whatever the issuer name, so a
        // certificate naming another issuer still carries a valid signature; the refusal test
        // relies on this.
        return b64(new DERSequence(new ASN1Encodable[] {tbs, sha256Rsa,
                new DERBitString(sign(tbs.getEncoded()))}).getEncoded());
    }

    private static byte[] sign(byte[] data) throws Exception {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(RKMS.getPrivate());
        signer.update(data);
        return signer.sign();
    }

    /**
     * Needs device, which is set from the CSR in the main test.
     */
    private boolean verifiedByDevice(byte[] data, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(device);
        verifier.update(data);
        return verifier.verify(signature);
    }

    private static String b64(byte[] data) {
        // NO_WRAP keeps the Base64 on one line, so the loaded device certificate can be compared
        // with the read-back string exactly.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static byte[] concat(byte[] first, byte[] second) {
        return ByteBuffer.allocate(first.length + second.length).put(first).put(second).array();
    }

    /** The RKMS is its own CA; the device's key pair comes with its CSR. */
    @Test
    public void remoteKeyInjectionFromCsrToTr34Key() throws Exception {
        // Subject and issuer are both CN=RKMS, so one self-signed certificate serves as trusted
        // root and as both RKMS certificates.
        String rkms = certificate("CN=RKMS", RKMS.getPublic(), "CN=RKMS");
        assertEquals(0, rki.loadTrustedCertificate(rkms, CertDataFormat.DER));
        assertEquals(0, rki.setAndVerifyRkmsCertificate(CertUsage.RKMS_ENCRYPTION, rkms, CertDataFormat.DER));
        assertEquals(0, rki.setAndVerifyRkmsCertificate(CertUsage.RKMS_SIGNING, rkms, CertDataFormat.DER));
        // The device makes a 1024-bit RSA pair for subject PS0001, and its CSR carries the public
        // key that the test certifies.
        String csr = rki.getDeviceCsr("RSA", 1024, CertDataFormat.DER, "PS0001").csrData;
        CertificationRequestInfo request = CertificationRequest.getInstance(Base64.decode(csr, Base64.DEFAULT))
                .getCertificationRequestInfo();
        device = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                request.getSubjectPublicKeyInfo().getEncoded()));
        String certificate = certificate("CN=PS0001", device, "CN=RKMS");
        assertEquals(0, rki.loadDeviceCertificate(certificate, CertDataFormat.DER));
        // DER output is Base64 just like the input, so it must equal the loaded string.
        assertEquals(certificate, rki.getDeviceCertificate(CertDataFormat.DER).cetificateData);
        assertTrue(rki.getTrustedCertificate("CN=RKMS", CertDataFormat.PEM).cetificateData
                .startsWith("-----BEGIN CERTIFICATE-----\n"));
        String signature = rki.genSignatureByDeviceKey(b64(DATA), 2).signatureData;
        assertTrue(verifiedByDevice(DATA, Base64.decode(signature, Base64.DEFAULT)));
        // Verification returns 0 for a signature made with the RKMS key and 1 for the device's own
        // signature over the same data.
        assertEquals(0, rki.verifySignatureByRkmsKey(b64(DATA), b64(sign(DATA)), 2));
        assertEquals(1, rki.verifySignatureByRkmsKey(b64(DATA), signature, 2));

        // The TR-34 result is the session key wrapped for the RKMS encryption certificate, 128
        // bytes, followed by the device's signature over those bytes and the RKMS nonce.
        byte[] session = Base64.decode(rki.genSessionKeyByTR34(2, "rkms nonce",
                RSAPaddingMode.RSA_PADDING_MODE_PKCS_V15).tr34String, Base64.DEFAULT);
        byte[] wrapped = Arrays.copyOf(session, 128);
        assertTrue(verifiedByDevice(concat(wrapped, "rkms nonce".getBytes(StandardCharsets.UTF_8)),
                Arrays.copyOfRange(session, 128, session.length)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, RKMS.getPrivate());
        // Decrypting the first 128 bytes with the RKMS private key recovers the session key, which
        // then serves as the KBPK of a TR-31 block carrying the AES key.
        byte[] block = KeyManagerTest.tr31("D0", rsa.doFinal(wrapped), KeyManagerTest.AES_KEY, 'A');
        assertEquals(0, rki.loadTr31Key(3, 4, block, block.length, null, 0, 0, null, 0));
        assertEquals(0, sdk.getKeyManager().checkKeyExist(3, 4));

        byte[] nonce = rki.genDeviceNonce(16).randomBytes;
        rsa.init(Cipher.ENCRYPT_MODE, device);
        // The TDES key encrypted to the device key takes 128 bytes; the RKMS signs it together
        // with the device's 16-byte nonce, and the nonce is passed as hex.
        byte[] key = rsa.doFinal(KeyManagerTest.TDES_KEY);
        byte[] tr34 = concat(key, sign(concat(key, nonce)));
        TR34KeyResponse loaded = rki.loadTr34Key(4, 2, 1, tr34, tr34.length, null, 0, 1, null, 0,
                Hex.toHexString(nonce));
        // The check value equals the one the key manager test gives for the same key.
        assertEquals("08D7B4", loaded.kcvData);
        assertEquals(0, sdk.getKeyManager().checkKeyExist(4, 2));
        // Loading again with the same nonce is refused with 3.
        assertEquals(3, rki.loadTr34Key(4, 2, 1, tr34, tr34.length, null, 0, 1, null, 0, Hex.toHexString(nonce))
                .errorCode);
        // Once the insider deletes the device certificate, reading it returns 1.
        assertEquals(0, sdk.getInsider().deleteRkiDeviceCert("com.acquirer"));
        assertEquals(1, rki.getDeviceCertificate(CertDataFormat.DER).errorCode);
    }

    @Test
    public void refusesUntrustedCertificatesBadLengthsAndWorksOnlyWithItsService() throws Exception {
        String untrusted = certificate("CN=RKMS", RKMS.getPublic(), "CN=Other");
        // The signature is valid, but the issuer CN=Other has no trusted certificate loaded, so
        // the certificate is refused with 1.
        assertEquals(1, rki.setAndVerifyRkmsCertificate(CertUsage.RKMS_SIGNING, untrusted, CertDataFormat.DER));
        // A nonce of zero bytes is refused with 2.
        assertEquals(2, rki.genDeviceNonce(0).errorCode);

        JalteDexSdkTest.loseService();
        // After the disconnect, a fresh manager reports 7102 both in a response's errorCode and as
        // a plain return value.
        rki = sdk.getRKIManager();
        assertEquals(7102, rki.genDeviceNonce(8).errorCode);
        assertEquals(7102, rki.loadTrustedCertificate(untrusted, CertDataFormat.DER));
    }
}
