/*
 * Two package-private string helpers. bytesToString renders bytes as colon-separated lowercase hex
 * pairs, and readInfoFromBytes returns ENSH.Maxwellstring() without reading its argument.
 */
package com.syrinor.vpndoor;

import com.syrinor.vpndoor.utils.ENSH;

class Tools {


    static String bytesToString(byte[] in) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < in.length; i++) {
            // Masking with 0xFF stops sign extension, so negative bytes still give two digits, and
            // a single digit gets a leading zero. For example, {0x0A, (byte)0xFF} gives "0a:ff",
            // and an empty array gives "".
            if (Integer.toHexString(0xFF & in[i]).length() == 1) {
                builder.append("0").append(Integer.toHexString(0xFF & in[i]));
            } else {
                builder.append(Integer.toHexString(0xFF & in[i]));
            }

            if (in.length - 1 != i) {
                builder.append(":");
            }

        }
        return builder.toString();
    }

    static String readInfoFromBytes(byte[] bytes) {
        String mm = ENSH.Maxwellstring();
        return mm;
    }



}
