/*
 * Package-wide static counters and one text value, starting at zero or empty.
 */
package com.syrinor.vpndoor;

public class AdinMentor {
    static int countblock = 0;
    static int blockreq = 0;
    static String adshow = "";
    static int countshow = 0;
}
