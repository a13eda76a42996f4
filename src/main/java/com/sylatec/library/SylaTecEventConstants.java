/*
 * Holds one shared string constant with the value payment_type_s.
 */
package com.sylatec.library;

public class SylaTecEventConstants {

    public static final String XGAME_PAYMENT_PAYMENT_TYPE_STRING = "payment_type_s";
}
