/*
 * Static byte helpers for AES work. generateRandom makes one block of random bytes, encryptData
 * and decryptData run raw AES in ECB mode without padding, and getAsByteArray turns a hex string
 * into bytes. Cipher errors are printed and rethrown to the caller.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.bleServices;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Crypt {
    private static final String TAG = "Crypt";

    /**
     * Equals the AES block size, so a generated value encrypts to exactly one block.
     */
    private static final int DATA_SIZE = 16;

    public static byte[] generateRandom(){
        SecureRandom random = new SecureRandom();
        byte [] randomBytes = new byte[DATA_SIZE];

        random.nextBytes(randomBytes);
        return randomBytes;
    }

    public static byte[] decryptData(byte[] encryptedData, SecretKeySpec secretKeySpec)
            throws GeneralSecurityException {
        try {
            // With NoPadding, the input length must be a multiple of 16 bytes or doFinal throws
            // IllegalBlockSizeException; the key must be a valid AES length or init throws
            // InvalidKeyException.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return cipher.doFinal(encryptedData);
        } catch (NoSuchAlgorithmException
                | BadPaddingException
                | IllegalBlockSizeException
                | InvalidKeyException
                | NoSuchPaddingException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static byte[] encryptData(byte[] challenge, SecretKeySpec secretKeySpec)
            throws GeneralSecurityException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            return cipher.doFinal(challenge);
        } catch (NoSuchAlgorithmException
                | BadPaddingException
                | IllegalBlockSizeException
                | InvalidKeyException
                | NoSuchPaddingException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Each pair of hex digits becomes one byte, for example "7f" gives 7<<4 | 15 = 127, and "a5"
     * gives 160 | 5 = 165, stored as -91; an odd trailing digit is ignored and a non-hex character
     * throws NumberFormatException.
     */
    public static byte[] getAsByteArray(String hexString) {
        byte[] b = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            int offset =  i * 2;
            b[i] = (byte) ((Byte.parseByte(hexString.substring(offset, offset + 1), 16) << 4) |
                    Byte.parseByte(hexString.substring(offset + 1, offset + 2), 16));
        }
        return b;
    }
}
