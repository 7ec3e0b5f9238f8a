// Stand-in for the device's secure key store (device): the symmetric keys it is given, kept by key set, index and type,
// and the cryptography done with them (javax.crypto): ciphers, MACs, check values, TR-31 key blocks and DUKPT.
package posdevice;

import static posdevice.PosService.BAD_PARAM;
import static posdevice.PosService.BAD_STATE;
import static posdevice.PosService.FAILED;

import com.jaltedex.service.aidl.keymanager.ICipherKeyInfo;
import com.jaltedex.service.aidl.keymanager.IPlainKeyInfo;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key types: 1 master (key-encryption) key, 2 PIN key, 3 MAC key, 4 data key, 5 DUKPT initial key; a TR-31 block's
 * key usage K0, P0, M0, D0 or B1 gives its type. Algorithms, numbered as X9.24-3 numbers them: 0 2-key TDES, 1 3-key
 * TDES, 2 AES-128, 3 AES-192, 4 AES-256. Check value types: 0 none, 1 the key's encryption of a zero block (3 bytes),
 * 2 the key's CMAC of a zero block (5 bytes). Cipher modes: 0 ECB, 1 CBC; padding: 0 none, 1 PKCS#7. MAC modes:
 * 0 ISO 9797-1 algorithm 1 (CBC-MAC), 1 algorithm 3 (retail MAC, 2-key TDES), 2 CMAC. A missing key is refused
 * with FAILED.
 */
class Keys {
    static final int MASTER = 1;
    static final int DUKPT = 5;
    private static final String USAGES = "K0P0M0D0B1";
    static final int[] LENGTHS = {16, 24, 16, 24, 32};

    static class Key {
        final int alg;
        final byte[] value;
        /** A DUKPT key's current key serial number: 10 bytes (TDES) or 12 (AES). */
        byte[] ksn;

        Key(int alg, byte[] value, byte[] ksn) {
            if (value.length != LENGTHS[alg] || ksn != null && ksn.length != (alg < 2 ? 10 : 12)) {
                throw new IllegalArgumentException("key length");
            }
            this.alg = alg;
            this.value = value;
            this.ksn = ksn;
        }
    }

    interface Op {
        int run() throws GeneralSecurityException;
    }

    /** Keys by key set, then by index and type. */
    final Map<String, Map<List<Integer>, Key>> sets = new HashMap<>();
    /** The key set the key manager works in. */
    String group = "";

    /** The code of an operation: BAD_PARAM for bad or missing arguments, BAD_STATE, FAILED for a crypto failure. */
    static int code(Op op) {
        try {
            return op.run();
        } catch (IllegalStateException e) {
            return BAD_STATE;
        } catch (IllegalArgumentException | IndexOutOfBoundsException | NullPointerException
                | InvalidAlgorithmParameterException | IllegalBlockSizeException e) {
            return BAD_PARAM;
        } catch (GeneralSecurityException e) {
            return FAILED;
        }
    }

    Map<List<Integer>, Key> set(String set) {
        return sets.computeIfAbsent(set, s -> new HashMap<>());
    }

    Key need(String set, int index, int type) throws KeyException {
        Key key = set(set).get(List.of(index, type));
        if (key == null) {
            throw new KeyException("no key " + index + "/" + type);
        }
        return key;
    }

    /** Keeps a key after checking its check value, when one is given. */
    int put(String set, int index, int type, int alg, byte[] value, byte[] ksn, int kcvType, byte[] kcv)
            throws GeneralSecurityException {
        Key key = new Key(alg, value, ksn == null || ksn.length == 0 ? null : ksn.clone());
        if (kcv != null && kcv.length > 0 && !MessageDigest.isEqual(kcv, kcv(key, kcvType))) {
            throw new GeneralSecurityException("check value");
        }
        set(set).put(List.of(index, type), key);
        return 0;
    }

    int inject(String set, IPlainKeyInfo info) throws GeneralSecurityException {
        return put(set, info.keyIndex, info.keyType, info.keyAlg, info.keyValue.clone(), info.iksn, info.kcvType,
                info.kcv);
    }

    /** The key comes enciphered (ECB) under the protection key kept in the same set. */
    int inject(String set, ICipherKeyInfo info) throws GeneralSecurityException {
        Key protection = need(set, info.indexProtectionKey, info.typeProtectionKey);
        byte[] value = cipher(protection.alg, protection.value, "ECB/NoPadding", Cipher.DECRYPT_MODE, null)
                .doFinal(info.cipherKeyValue);
        return put(set, info.keyIndex, info.keyType, info.keyAlg, value, info.iksn, info.kcvType, info.kcv);
    }

    /**
     * Loads a TR-31 key block of version D (AES key derivation binding) wrapped under kbpk; the type asked, when not
     * -1, must be the one the block's key usage gives.
     */
    int loadTr31(String set, int index, int type, Key kbpk, byte[] block, int blockLen, byte[] ksn, int ksnLen,
                 int kcvType, byte[] kcv, int kcvLen) throws GeneralSecurityException {
        String text = new String(take(block, blockLen), StandardCharsets.US_ASCII);
        int usage = USAGES.indexOf(text.substring(5, 7));
        if (text.charAt(0) != 'D' || Integer.parseInt(text.substring(1, 5)) != text.length() || usage % 2 != 0
                || type != -1 && type != usage / 2 + 1 || !text.startsWith("00", 12) || kbpk.alg < 2) {
            throw new IllegalArgumentException("TR-31 header");
        }
        byte[] mac = PosService.bytes(text.substring(text.length() - 32));
        byte[] clear = cipher(kbpk.alg, derive(kbpk, 0), "CBC/NoPadding", Cipher.DECRYPT_MODE, mac)
                .doFinal(PosService.bytes(text.substring(16, text.length() - 32)));
        byte[] header = text.substring(0, 16).getBytes(StandardCharsets.US_ASCII);
        if (!MessageDigest.isEqual(mac, cmac(kbpk.alg, derive(kbpk, 1), concat(header, clear)))) {
            throw new GeneralSecurityException("TR-31 MAC");
        }
        byte[] value = Arrays.copyOfRange(clear, 2, 2 + ((clear[0] & 0xFF) << 8 | clear[1] & 0xFF) / 8);
        boolean aes = text.charAt(7) == 'A';
        int alg = Arrays.binarySearch(LENGTHS, aes ? 2 : 0, aes ? 5 : 2, value.length);
        return put(set, index, usage / 2 + 1, alg, value, take(ksn, ksnLen), kcvType, take(kcv, kcvLen));
    }

    /** TR-31 version D's block encryption (0) or authentication (1) key, derived from the KBPK with CMAC. */
    private static byte[] derive(Key kbpk, int usage) throws GeneralSecurityException {
        byte[] key = new byte[0];
        for (int counter = 1; key.length < kbpk.value.length; counter++) {
            byte[] data = ByteBuffer.allocate(8).put((byte) counter).putShort((short) usage).put((byte) 0)
                    .putShort((short) kbpk.alg).putShort((short) (kbpk.value.length * 8)).array();
            key = concat(key, cmac(kbpk.alg, kbpk.value, data));
        }
        return Arrays.copyOf(key, kbpk.value.length);
    }

    static byte[] kcv(Key key, int kcvType) throws GeneralSecurityException {
        byte[] zeros = new byte[key.alg < 2 ? 8 : 16];
        switch (kcvType) {
            case 0:
                return new byte[0];
            case 1:
                return Arrays.copyOf(cipher(key.alg, key.value, "ECB/NoPadding", Cipher.ENCRYPT_MODE, null)
                        .doFinal(zeros), 3);
            case 2:
                return Arrays.copyOf(cmac(key.alg, key.value, zeros), 5);
            default:
                throw new IllegalArgumentException("check value type " + kcvType);
        }
    }

    static Cipher cipher(int alg, byte[] key, String mode, int opMode, byte[] iv) throws GeneralSecurityException {
        String name = key.length == 8 ? "DES" : alg < 2 ? "DESede" : "AES";
        Cipher cipher = Cipher.getInstance(name + "/" + mode);
        SecretKeySpec spec = new SecretKeySpec(key.length == 16 && alg < 2 ? concat(key, Arrays.copyOf(key, 8)) : key,
                name);
        if (iv == null) {
            cipher.init(opMode, spec);
        } else {
            cipher.init(opMode, spec, new IvParameterSpec(iv));
        }
        return cipher;
    }

    static byte[] crypt(Key key, boolean encrypt, int algMode, int padding, byte[] iv, byte[] data)
            throws GeneralSecurityException {
        if (algMode < 0 || algMode > 1 || padding < 0 || padding > 1) {
            throw new IllegalArgumentException("mode");
        }
        String mode = (algMode == 0 ? "ECB" : "CBC") + (padding == 0 ? "/NoPadding" : "/PKCS5Padding");
        return cipher(key.alg, key.value, mode, encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                algMode == 0 ? null : iv).doFinal(data);
    }

    /** The data are padded with zeros to whole blocks for CBC-MAC and the retail MAC, chained from iv. */
    static byte[] mac(Key key, int macMode, byte[] iv, byte[] data) throws GeneralSecurityException {
        if (macMode == 2) {
            return cmac(key.alg, key.value, data);
        }
        if (macMode != 0 && (macMode != 1 || key.alg != 0)) {
            throw new IllegalArgumentException("MAC mode");
        }
        int size = key.alg < 2 ? 8 : 16;
        byte[] padded = Arrays.copyOf(data, Math.max(1, (data.length + size - 1) / size) * size);
        byte[] first = macMode == 1 ? Arrays.copyOf(key.value, 8) : key.value;
        byte[] chain = cipher(key.alg, first, "CBC/NoPadding", Cipher.ENCRYPT_MODE,
                iv.length == 0 ? new byte[size] : iv).doFinal(padded);
        byte[] mac = Arrays.copyOfRange(chain, chain.length - size, chain.length);
        if (macMode == 1) {
            mac = cipher(0, Arrays.copyOfRange(key.value, 8, 16), "ECB/NoPadding", Cipher.DECRYPT_MODE, null)
                    .doFinal(mac);
            mac = cipher(0, first, "ECB/NoPadding", Cipher.ENCRYPT_MODE, null).doFinal(mac);
        }
        return mac;
    }

    /** CMAC (NIST SP 800-38B) with a TDES or AES key. */
    static byte[] cmac(int alg, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = cipher(alg, key, "ECB/NoPadding", Cipher.ENCRYPT_MODE, null);
        int size = cipher.getBlockSize();
        byte[] k1 = shift(cipher.doFinal(new byte[size]));
        int blocks = Math.max(1, (data.length + size - 1) / size);
        byte[] last = Arrays.copyOfRange(data, (blocks - 1) * size, blocks * size);
        boolean whole = data.length == blocks * size;
        if (!whole) {
            last[data.length - (blocks - 1) * size] = (byte) 0x80;
        }
        xor(last, whole ? k1 : shift(k1), 0);
        byte[] chain = new byte[size];
        for (int i = 0; i < blocks - 1; i++) {
            xor(chain, data, i * size);
            chain = cipher.doFinal(chain);
        }
        xor(chain, last, 0);
        return cipher.doFinal(chain);
    }

    private static byte[] shift(byte[] block) {
        byte[] out = new byte[block.length];
        for (int i = 0; i < block.length; i++) {
            out[i] = (byte) (block[i] << 1 | (i + 1 < block.length ? (block[i + 1] & 0xFF) >> 7 : 0));
        }
        if (block[0] < 0) {
            out[block.length - 1] ^= block.length == 16 ? 0x87 : 0x1B;
        }
        return out;
    }

    /** The DUKPT initial key at that index in the key manager's set, with its KSN. */
    Key dukpt(int index) throws KeyException {
        Key key = need(group, index, DUKPT);
        if (key.ksn == null) {
            throw new IllegalStateException("no KSN");
        }
        return key;
    }

    /** Advances a DUKPT key's counter to the next one with at most 10 (TDES) or 16 (AES) bits set. */
    static void advance(Key key) throws GeneralSecurityException {
        ByteBuffer ksn = ByteBuffer.wrap(key.ksn);
        boolean tdes = key.alg < 2;
        long counter = tdes ? ksn.getLong(2) & 0x1FFFFF : ksn.getInt(8) & 0xFFFFFFFFL;
        do {
            counter++;
        } while (Long.bitCount(counter) > (tdes ? 10 : 16));
        if (counter > (tdes ? 0x1FFFFF : 0xFFFFFFFFL)) {
            throw new GeneralSecurityException("KSN exhausted");
        }
        if (tdes) {
            ksn.putLong(2, ksn.getLong(2) & ~0x1FFFFFL | counter);
        } else {
            ksn.putInt(8, (int) counter);
        }
    }

    /**
     * The MAC key of a TDES DUKPT key at its KSN (ANSI X9.24-1): the current key, with the request (usage 0x2000)
     * or response (0x2001) MAC variant.
     */
    static Key tdesMacKey(Key ipek, int usage) throws GeneralSecurityException {
        if (ipek.alg != 0 || usage != 0x2000 && usage != 0x2001) {
            throw new IllegalArgumentException("TDES DUKPT MAC");
        }
        long register = ByteBuffer.wrap(ipek.ksn).getLong(2);
        long counter = register & 0x1FFFFF;
        register &= ~0x1FFFFFL;
        byte[] key = ipek.value.clone();
        for (long bit = 0x100000; bit > 0; bit >>= 1) {
            if ((counter & bit) != 0) {
                register |= bit;
                byte[] variant = key.clone();
                xor(variant, PosService.bytes("C0C0C0C000000000C0C0C0C000000000"), 0);
                key = concat(half(variant, register), half(key, register));
            }
        }
        int at = usage == 0x2000 ? 6 : 4;
        key[at] ^= (byte) 0xFF;
        key[at + 8] ^= (byte) 0xFF;
        return new Key(0, key, null);
    }

    private static byte[] half(byte[] key, long register) throws GeneralSecurityException {
        byte[] right = Arrays.copyOfRange(key, 8, 16);
        byte[] data = ByteBuffer.allocate(8).putLong(register).array();
        xor(data, right, 0);
        data = cipher(0, Arrays.copyOf(key, 8), "ECB/NoPadding", Cipher.ENCRYPT_MODE, null).doFinal(data);
        xor(data, right, 0);
        return data;
    }

    /** The working key of an AES DUKPT initial key at its KSN (ANSI X9.24-3-2017), for a key usage and algorithm. */
    static Key aesWorkingKey(Key initial, int usage, int alg) throws GeneralSecurityException {
        if (initial.alg < 2) {
            throw new IllegalArgumentException("AES DUKPT");
        }
        int counter = ByteBuffer.wrap(initial.ksn).getInt(8);
        byte[] key = initial.value;
        int working = 0;
        for (int bit = 1 << 31; bit != 0; bit >>>= 1) {
            if ((counter & bit) != 0) {
                working |= bit;
                key = derive(initial.alg, key, 0x8000, initial.alg, initial.ksn, working);
            }
        }
        return new Key(alg, derive(initial.alg, key, usage, alg, initial.ksn, counter), null);
    }

    private static byte[] derive(int keyAlg, byte[] key, int usage, int alg, byte[] ksn, int counter)
            throws GeneralSecurityException {
        ByteBuffer data = ByteBuffer.allocate(16).put((byte) 1).put((byte) 1).putShort((short) usage)
                .putShort((short) alg).putShort((short) (LENGTHS[alg] * 8)).put(ksn, 4, 4).putInt(counter);
        Cipher cipher = cipher(keyAlg, key, "ECB/NoPadding", Cipher.ENCRYPT_MODE, null);
        byte[] out = new byte[0];
        for (byte block = 1; out.length < LENGTHS[alg]; block++) {
            out = concat(out, cipher.doFinal(data.put(1, block).array()));
        }
        return Arrays.copyOf(out, LENGTHS[alg]);
    }

    /** The first len bytes of an argument, refused when it has fewer. */
    static byte[] take(byte[] data, int len) {
        if (len < 0 || len > (data == null ? 0 : data.length)) {
            throw new IllegalArgumentException("length " + len);
        }
        return len == 0 ? new byte[0] : Arrays.copyOf(data, len);
    }

    /** Writes a result into the caller's buffer and its length, refused when the buffer is too short. */
    static int out(byte[] result, byte[] buffer, int[] len) {
        if (result.length > buffer.length) {
            throw new IllegalArgumentException("buffer");
        }
        System.arraycopy(result, 0, buffer, 0, result.length);
        len[0] = result.length;
        return 0;
    }

    static void xor(byte[] target, byte[] source, int from) {
        for (int i = 0; i < target.length && from + i < source.length; i++) {
            target[i] ^= source[from + i];
        }
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
