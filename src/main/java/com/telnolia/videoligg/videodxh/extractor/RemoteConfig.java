/*
 * Holds nineteen string settings that are loaded from an encrypted JSON asset. loadConfig reads
 * the asset index.png as text and treats it as hex. It decrypts the bytes with AES, using a key
 * read as Base64 text from the asset photo.png, parses the plaintext as JSON, and copies the keys
 * method_0 to method_18 into setting0 to setting18. Each getter calls loadConfig when its own
 * field is empty, so the config is loaded on first use, and a key missing from the JSON makes
 * every call to its getter repeat the full load. Getters exist for settings 2 through 17.
 */
package com.telnolia.videoligg.videodxh.extractor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class RemoteConfig {

    /**
     * Every field starts as "". The getters treat an empty value as meaning "not loaded yet".
     */
    private static String setting1 = "";
    private static String setting0 = "";
    private static String setting2 = "";
    private static String setting3 = "";
    private static String setting4 = "";
    private static String setting5 = "";
    private static String setting6 = "";
    private static String setting7 = "";
    private static String setting8 = "";
    private static String setting9 = "";
    private static String setting10 = "";
    private static String setting11 = "";
    private static String setting12 = "";
    private static String setting13 = "";
    private static String setting14 = "";
    private static String setting15 = "";
    private static String setting16 = "";
    private static String setting17 = "";
    private static String setting18 = "";

    /**
     * Turns a hex string into bytes, decrypts them, and builds a String from the plaintext using
     * the platform default charset.
     */
    public static String decryptString(Context context, String input) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return new String(decryptAes(context, hexToBytes(input)));
    }

    /**
     * Joins all lines with their line terminators dropped, so hex or Base64 text split over
     * several lines reads as one string. It does not close the stream; callers close it
     * themselves.
     */
    private static String readStream(InputStream in) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        while (true) {
            String readLine = reader.readLine();
            if (readLine == null) {
                break;
            }
            stringBuilder.append(readLine);
        }
        return stringBuilder.toString();
    }

    public static void loadConfig(Context context) {
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open("index.png");
            // Decryption and JSON parsing both happen before any field is assigned. A failure at
            // either step therefore leaves every setting at its previous value.
            JSONObject obj = new JSONObject(decryptString(context, readStream(in)));
            // optString returns "" for a missing key, which leaves that setting empty and loadable
            // again.
            setting0 = obj.optString("method_0");
            setting1 = obj.optString("method_1");
            setting2 = obj.optString("method_2");
            setting3 = obj.optString("method_3");
            setting4 = obj.optString("method_4");
            setting5 = obj.optString("method_5");
            setting6 = obj.optString("method_6");
            setting7 = obj.optString("method_7");
            setting8 = obj.optString("method_8");
            setting9 = obj.optString("method_9");
            setting10 = obj.optString("method_10");
            setting11 = obj.optString("method_11");
            setting12 = obj.optString("method_12");
            setting13 = obj.optString("method_13");
            setting14 = obj.optString("method_14");
            setting15 = obj.optString("method_15");
            setting16 = obj.optString("method_16");
            setting17 = obj.optString("method_17");
            setting18 = obj.optString("method_18");
            // The stream is closed in each branch separately because there is no finally block.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Reads the asset as one string and Base64-decodes it. Flag 2 is Base64.NO_WRAP. It returns
     * null if reading or decoding fails.
     */
    private static byte[] loadKey(Context context) {
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open("photo.png");
            byte[] decode = Base64.decode(readStream(in), 2);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return decode;
        } catch (Exception e2) {
            e2.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            return null;
        } catch (Throwable th) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
    }

    private static byte[] decryptAes(Context context, byte[] input) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // A null key from loadKey makes SecretKeySpec throw IllegalArgumentException, which
        // loadConfig catches. AES accepts keys of 16, 24 or 32 bytes, and any other length fails
        // in init.
        SecretKeySpec key = new SecretKeySpec(loadKey(context), "AES");
        // The plain "AES" transformation uses the provider's default mode and padding.
        Cipher cipher = Cipher.getInstance("AES");
        // 2 is Cipher.DECRYPT_MODE.
        cipher.init(2, key);
        return cipher.doFinal(input);
    }

    /**
     * Reads two hex characters per byte. For example, "7fff" gives 127 and then 255, and the cast
     * stores 255 as -1. With an odd length the last character is dropped, and a non-hex pair
     * throws NumberFormatException.
     */
    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[(hex.length() / 2)];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.valueOf(hex.substring(i * 2, (i * 2) + 2), 16).intValue();
        }
        return bytes;
    }

    /**
     * If the value is still empty after loading, this returns "", and the next call tries loading
     * again.
     */
    public static String getSetting2(Context context) {
        if (TextUtils.isEmpty(setting2)) {
            loadConfig(context);
        }
        return setting2;
    }

    public static String getSetting3(Context context) {
        if (TextUtils.isEmpty(setting3)) {
            loadConfig(context);
        }
        return setting3;
    }

    public static String getSetting4(Context context) {
        if (TextUtils.isEmpty(setting4)) {
            loadConfig(context);
        }
        return setting4;
    }

    public static String getSetting5(Context context) {
        if (TextUtils.isEmpty(setting5)) {
            loadConfig(context);
        }
        return setting5;
    }

    public static String getSetting6(Context context) {
        if (TextUtils.isEmpty(setting6)) {
            loadConfig(context);
        }
        return setting6;
    }

    public static String getSetting7(Context context) {
        if (TextUtils.isEmpty(setting7)) {
            loadConfig(context);
        }
        return setting7;
    }

    public static String getSetting8(Context context) {
        if (TextUtils.isEmpty(setting8)) {
            loadConfig(context);
        }
        return setting8;
    }

    public static String getSetting9(Context context) {
        if (TextUtils.isEmpty(setting9)) {
            loadConfig(context);
        }
        return setting9;
    }

    public static String getSetting10(Context context) {
        if (TextUtils.isEmpty(setting10)) {
            loadConfig(context);
        }
        return setting10;
    }

    public static String getSetting11(Context context) {
        if (TextUtils.isEmpty(setting11)) {
            loadConfig(context);
        }
        return setting11;
    }

    public static String getSetting12(Context context) {
        if (TextUtils.isEmpty(setting12)) {
            loadConfig(context);
        }
        return setting12;
    }

    public static String getSetting13(Context context) {
        if (TextUtils.isEmpty(setting13)) {
            loadConfig(context);
        }
        return setting13;
    }

    public static String getSetting14(Context context) {
        if (TextUtils.isEmpty(setting14)) {
            loadConfig(context);
        }
        return setting14;
    }

    public static String getSetting15(Context context) {
        if (TextUtils.isEmpty(setting15)) {
            loadConfig(context);
        }
        return setting15;
    }

    public static String getSetting16(Context context) {
        if (TextUtils.isEmpty(setting16)) {
            loadConfig(context);
        }
        return setting16;
    }

    /**
     * Like the other getters, this one reloads every setting, not just setting17.
     */
    public static String getSetting17(Context context) {
        if (TextUtils.isEmpty(setting17)) {
            loadConfig(context);
        }
        return setting17;
    }
}
