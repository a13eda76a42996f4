package com.sylatec.library.util;

import java.util.Currency;

public class CurrencyTypeCheckUtils {

    /**
     * True for an ISO 4217 currency code, such as "USD".
     */
    public static boolean isValidCurrencyType(String code) {
        if (code == null) {
            return false;
        }
        try {
            // Unknown codes make getInstance throw. The comparison also demands that the returned
            // code equal the given text exactly.
            return Currency.getInstance(code).getCurrencyCode().equals(code);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
