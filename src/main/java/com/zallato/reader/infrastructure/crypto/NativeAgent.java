package com.zallato.reader.infrastructure.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is a proxy class of the native security module
 */
public final class NativeAgent {

    static {
        // The native library loads when the class is first used; if it is missing, every native
        // call here fails.
        System.loadLibrary("native-agent");
    }

    /**
     * Encrypt plain text
     * @param plain     byte array of the plain text
     * @return          cipher text as a string
     */
    public static String calcCipher(final byte[] plain) {
        // Null input, or a null result from native code, becomes an empty string instead of null.
        if (plain == null) {
            return "";
        } else {
            byte[] bytes = encrypt(plain);
            if (bytes == null) {
                return "";
            } else {
                // The native bytes are decoded with the platform default charset.
                return new String(bytes);
            }
        }
    }

    /**
     * Encrypt stream's content
     * @param plain     stream of the plain text
     * @return          cipher text as a string
     */
    public static String calcCipher(final InputStream plain) {
        // If reading fails, the cipher is computed over an empty array, not reported as an error.
        return calcCipher(getByteArray(plain));
    }

    /**
     * Calc cipher text plain
     * @param encode    byte array of the cipher text
     * @return          byte array of plain text
     */
    public static byte[] calcPlain(final byte[] encode) {
        // Unlike the String methods, this returns null for null input.
        return encode == null ? null : decrypt(encode);
    }

    /**
     * Calc stream's plain byte array
     * @param encode    stream of the cipher text
     * @return          byte array of plain text
     */
    public static byte[] calcPlain(final InputStream encode) {
        // If reading fails, readFileToByteArray returns null, so this also returns null.
        return calcPlain(readFileToByteArray(encode));
    }

    /**
     * Calc plain text hash value
     * @param data      byte array of the plain text
     * @return          hash of plain text
     */
    public static String calcPlainHash(final byte[] data) {
        if (data == null) {
            return "";
        } else {
            byte[] bytes = plainHash(data);
            if (bytes == null) {
                return "";
            } else {
                return new String(bytes);
            }
        }
    }

    /**
     * Calc stream's hash value
     * @param data      stream of the plain text
     * @return          hash of plain text
     */
    public static String calcPlainHash(final InputStream data) {
        return calcPlainHash(getByteArray(data));
    }

    /**
     * Calc cipher text hash value
     * @param data      byte array of the cipher text
     * @return          hash of cipher text
     */
    public static String calcCipherHash(final byte[] data) {
        if (data == null) {
            return "";
        } else {
            byte[] bytes = cipherHash(data);
            if (bytes == null) {
                return "";
            } else {
                return new String(bytes);
            }
        }
    }

    /**
     * Calc stream's hash value
     * @param data      stream of the cipher text
     * @return          hash of cipher text
     */
    public static String calcCipherHash(final InputStream data) {
        return calcCipherHash(getByteArray(data));
    }


    /**
     * Encrypt the original(plain) text, and return the
     * token(cipher) bytes array
     *
     * @param plain plain text(byte array)
     *
     * @return cipher text bytes array
     */
    public static native byte[] encrypt(final byte[] plain);


    /**
     * Decrypt cipher code to byte array;
     *
     * @param encoded cipher array
     *
     * @return plain text bytes array
     */
    public static native byte[] decrypt(final byte[] encoded);


    /**
     * Calc hash value of plain text;
     *
     * @param data plain data
     *
     * @return hash string of binary
     */
    public static native byte[] plainHash(final byte[] data);

    /**
     * Calc hash value of cipher text;
     *
     * @param data cipher data
     *
     * @return hash string of binary
     */
    public static native byte[] cipherHash(final byte[] data);

    /**
     * Reads one byte at a time into boxed Bytes. On IOException, everything read so far is dropped
     * and an empty array is returned.
     */
    private static byte[] getByteArray(final InputStream reader) {
        List<Byte> result = new ArrayList<>();

        try {
            for (int temp = reader.read();
                 temp != -1;
                 temp = reader.read()) {
                result.add((byte) temp);
            }
        } catch (IOException e) {
            result.clear();
        }

        return toByteArray(result);
    }

    private static byte[] toByteArray(final List<Byte> list) {
        byte[] result = new byte[list.size()];

        for (int index = 0; index < list.size(); index++) {
            result[index] = list.get(index);
        }

        return result;
    }

    /**
     * Reads in 2048-byte chunks. It returns null on IOException, unlike getByteArray, which
     * returns an empty array.
     */
    private static byte[] readFileToByteArray(final InputStream in) {
        int MAX_READ_LENGTH = 2048;
        byte[] buff = new byte[MAX_READ_LENGTH];
        byte[] result = null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            for (int numRead = in.read(buff, 0, MAX_READ_LENGTH);
                 numRead > 0;
                 numRead = in.read(buff, 0, MAX_READ_LENGTH)) {
                out.write(buff, 0, numRead);
            }

            result = out.toByteArray();
            out.close();
        } catch (IOException e) {
            try {
                out.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        return result;
    }
}
