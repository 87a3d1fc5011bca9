package com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加密工具类
 *
 */
public class DesCryptoUtil {
    private static String hexDigits = "0123456789ABCDEF";

    private static String normalizeKey(String key) {
        if (key.length() == 32) {
            key = key + key.substring(0, 16);
        } else if (key.length() != 48) {
            throw new IllegalStateException("The key length is invalid.");
        }
        return key;
    }

    private static Cipher createCipher(
            String key,
            String algorithm,
            int encryptMode,
            String cipherMode,
            byte[] iv) {
        byte[] bkey = hexToBytes(key);
        SecretKeySpec deskey = new SecretKeySpec(bkey, algorithm);
        Cipher cipher = null;
        try {
            String transformation = algorithm + "/" + cipherMode + "/NoPadding";
            cipher = Cipher.getInstance(transformation);
            if (cipherMode == "CBC") {
                cipher.init(encryptMode, deskey, new IvParameterSpec(iv));
            } else if (cipherMode == "ECB") {
                cipher.init(encryptMode, deskey);
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        return cipher;
    }

    public static String decrypt3DesEcb(String key, String input) {
        key = normalizeKey(key);
        Cipher cipher = createCipher(
                key,
                "DESede",
                Cipher.DECRYPT_MODE,
                "ECB",
                null);
        String result = "";
        try {
            byte[] encrypted_bytes = cipher.doFinal(hexToBytes(input));
            result = bytesToHex(encrypted_bytes, encrypted_bytes.length);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        return result;
    }

    public static String encryptDesCbc(String key, String ivStr, String input) {
        if (key.length() != 16) {
            throw new IllegalStateException("The key length is invalid.");
        }
        Cipher cipher = createCipher(
                key,
                "DES",
                Cipher.ENCRYPT_MODE,
                "CBC",
                DesCryptoUtil.hexToBytes(ivStr));
        String result = "";
        try {
            byte[] encrypted_bytes = cipher.doFinal(hexToBytes(input));
            result = DesCryptoUtil.bytesToHex(encrypted_bytes, encrypted_bytes.length);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        return result;
    }

    public static String macWithZeroIv(String key, String input) {
        return generateMac(key, "0000000000000000", input);
    }

    public static String generateMac(String key, String ivStr, String input) {
        key = normalizeKey(key);
        String front_part = input.substring(0, input.length() - 16);
        String last_part = input.substring(input.length() - 16);
        String result = encryptDesCbc(key.substring(0, 16), "0000000000000000", front_part);
        byte[] last_block = DesCryptoUtil.hexToBytes(result.substring(result.length() - 16));
        byte[] last_part_int = DesCryptoUtil.hexToBytes(last_part);
        byte[] xor_result = DesCryptoUtil.xorBytes(
                last_part_int,
                0,
                last_block,
                0,
                8);
        Cipher cipher = createCipher(
                key,
                "DESede",
                Cipher.ENCRYPT_MODE,
                "ECB",
                null);
        String encryResult = "";
        try {
            byte[] encrypted_bytes = cipher.doFinal(xor_result);
            encryResult = bytesToHex(encrypted_bytes, encrypted_bytes.length);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        return encryResult;
    }

    private static byte combineNibbles(byte b1, byte b2) {
        // Each byte is one hex digit character
        String highHex = "0x" + new String(new byte[]{b1});
        String lowHex = "0x" + new String(new byte[]{b2});
        return (byte) ((Byte.decode(highHex) << 4) | Byte.decode(lowHex));
    }

    private static byte[] hexToBytes(String source) {
        byte[] bs = new byte[source.length() / 2];
        byte[] bb = source.getBytes();
        for (int i = 0; i < bs.length; i++) {
            bs[i] = combineNibbles(bb[2 * i], bb[2 * i + 1]);
        }
        return bs;
    }

    public static String bytesToHex(byte[] bytes, int size) {
        StringBuilder sb = new StringBuilder(size * 2);
        for (int i = 0; i < size; i++) {
            sb.append(hexDigits.charAt((bytes[i] & 0xF0) >> 4));
            sb.append(hexDigits.charAt((0 << 4) + ((bytes[i] & 0xF) >> 0)));
        }
        return sb.toString();
    }

    public static byte[] xorBytes(
            byte[] bytes1,
            int index1,
            byte[] bytes2,
            int index2,
            int size) {
        byte[] values = new byte[size];
        for (int i = 0; i < size; i++) {
            values[i] = (byte) (bytes1[i + index1] ^ bytes2[i + index2]);
        }
        return values;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
