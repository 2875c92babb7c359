/*
 * Base64 wrappers that use NO_WRAP for both encoding and decoding, so encoded text never contains
 * line breaks.
 */
package com.lorsarix.xmpp;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public final class XmppUtil {

    public static String encode(byte[] data) { return Base64.encodeToString(data, Base64.NO_WRAP); }

    public static byte[] decode(String text) { return Base64.decode(text, Base64.NO_WRAP); }
}
