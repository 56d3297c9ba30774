package com.jalrevel.tourpal.base;

import com.jalrevel.tourpal.utils.StringUtils;

import java.util.Locale;

/**
 * The store sells one consumable product per price point; its SKU is derived from the price.
 */
public class BilliingHelper {

    /**
     * "4.99", "4,99" and "4.990" all give "tourpal_price_4_99". A price that is not a number
     * throws NumberFormatException.
     */
    public static String getSKU(String price) {
        float amount = StringUtils.stringToFloat(price);
        return "tourpal_price_" + String.format(Locale.US, "%.2f", amount).replace('.', '_');
    }
}
