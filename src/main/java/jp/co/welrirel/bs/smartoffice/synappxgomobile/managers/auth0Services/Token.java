/*
 * Turns an otpauth enrolment URI into the values needed for time-based codes, then computes the
 * code for the current time on demand. The constructor checks the URI and stores the decoded
 * secret, the HMAC name, the digit count and the period. generateCodes derives the time-step
 * counter, and hotp hashes that counter and truncates the hash to a decimal code. An unusable URI
 * fails in the constructor with TokenUriInvalidException, so errors surface before any code is
 * computed.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services;

import android.net.Uri;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time passcode (TOTP, RFC 6238) of the authenticator enrolled with an
 * otpauth://totp/LABEL?secret=BASE32[&algorithm=SHA1][&digits=6][&period=30] URI.
 */
public class Token {

    /**
     * A character's index here is its 5-bit value, e.g. 'A' is 0 and '7' is 31.
     */
    private static final String BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private final byte[] secret;
    private final String algorithm;
    private final int digits;
    private final int period;

    /**
     * Reads the secret and the parameters from the enrolment URI.
     *
     * @throws TokenUriInvalidException when the URI is not an otpauth://totp URI with a valid
     *                                  base32 secret and valid parameters
     */
    public Token(String uri) throws TokenUriInvalidException {
        if (uri == null || uri.isEmpty()) {
            throw new TokenUriInvalidException("empty URI");
        }
        Uri parsed = Uri.parse(uri);
        if (!"otpauth".equalsIgnoreCase(parsed.getScheme()) || !"totp".equalsIgnoreCase(parsed.getAuthority())) {
            throw new TokenUriInvalidException("not an otpauth://totp URI");
        }

        String secretParam = parsed.getQueryParameter("secret");
        if (secretParam == null || secretParam.isEmpty()) {
            throw new TokenUriInvalidException("no secret");
        }
        secret = decodeBase32(secretParam);

        String algorithmParam = parsed.getQueryParameter("algorithm");
        // Locale.US keeps upper-casing independent of the device language; a missing parameter
        // means SHA1.
        String name = algorithmParam == null ? "SHA1" : algorithmParam.toUpperCase(Locale.US);
        if (!name.equals("SHA1") && !name.equals("SHA256") && !name.equals("SHA512")) {
            throw new TokenUriInvalidException("unsupported algorithm " + algorithmParam);
        }
        // Builds the Mac algorithm names HmacSHA1, HmacSHA256 or HmacSHA512.
        algorithm = "Hmac" + name;

        digits = readInt(parsed.getQueryParameter("digits"), 6);
        // Capping the digits at 8 keeps 10 to the power of digits within int range.
        if (digits < 6 || digits > 8) {
            throw new TokenUriInvalidException("unsupported digits " + digits);
        }
        period = readInt(parsed.getQueryParameter("period"), 30);
        if (period <= 0) {
            throw new TokenUriInvalidException("unsupported period " + period);
        }
    }

    /**
     * Computes the code for the current time step.
     */
    public TokenCode generateCodes() {
        // Integer division makes each step last period seconds: with a period of 30, times from 0
        // to 29 s give counter 0 and 30 s gives counter 1.
        long counter = System.currentTimeMillis() / 1000 / period;
        return new TokenCode(hotp(counter));
    }

    /**
     * HOTP (RFC 4226): HMAC over the 8-byte counter, dynamically truncated to the set number of
     * digits.
     */
    private String hotp(long counter) {
        byte[] hash;
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(secret, algorithm));
            // ByteBuffer writes the counter big-endian, the byte order RFC 4226 hashes.
            hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // The low nibble of the last byte picks a start index from 0 to 15, so even a 20-byte SHA1
        // hash still has all four bytes, up to index 18.
        int offset = hash[hash.length - 1] & 0x0f;
        // Masking the first byte with 0x7f drops the sign bit, so binary is non-negative and so is
        // the remainder below.
        int binary = ((hash[offset] & 0x7f) << 24)
                | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8)
                | (hash[offset + 3] & 0xff);
        int modulo = 1;
        for (int i = 0; i < digits; i++) {
            modulo *= 10;
        }
        // Leading zeros are restored: a remainder of 4321 with 6 digits becomes 004321.
        StringBuilder code = new StringBuilder(Integer.toString(binary % modulo));
        while (code.length() < digits) {
            code.insert(0, '0');
        }
        return code.toString();
    }

    private static int readInt(String value, int defaultValue) throws TokenUriInvalidException {
        // A missing or empty parameter takes the default; any other non-integer text makes the URI
        // invalid.
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new TokenUriInvalidException("not a number: " + value);
        }
    }

    /**
     * RFC 4648 base32, ignoring case, spaces and padding.
     */
    private static byte[] decodeBase32(String value) throws TokenUriInvalidException {
        String clean = value.replace(" ", "").replace("=", "").toUpperCase(Locale.US);
        // Each character gives 5 bits, so 16 characters give 80 bits, exactly 10 bytes; trailing
        // bits that do not fill a byte are dropped.
        ByteBuffer out = ByteBuffer.allocate(clean.length() * 5 / 8);
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < clean.length(); i++) {
            int index = BASE32_ALPHABET.indexOf(clean.charAt(i));
            if (index < 0) {
                throw new TokenUriInvalidException("secret is not base32");
            }
            // High bits pushed out of the int do not matter, because only the 8 bits just above
            // the current bits count are emitted.
            buffer = (buffer << 5) | index;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                out.put((byte) (buffer >> bits));
            }
        }
        // A one-character secret holds only 5 bits and yields no byte, so it is rejected here.
        if (out.position() == 0) {
            throw new TokenUriInvalidException("secret is empty");
        }
        byte[] bytes = new byte[out.position()];
        out.flip();
        out.get(bytes);
        return bytes;
    }

    /**
     * The code of one time step.
     */
    public static class TokenCode {

        private final String currentCode;

        TokenCode(String currentCode) {
            this.currentCode = currentCode;
        }

        public String getCurrentCode() {
            return currentCode;
        }
    }

    /**
     * The enrolment URI cannot be used to compute codes.
     */
    public static class TokenUriInvalidException extends Exception {

        public TokenUriInvalidException(String message) {
            super(message);
        }
    }
}
