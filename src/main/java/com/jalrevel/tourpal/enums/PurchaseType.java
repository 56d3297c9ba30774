/*
 * Kinds of purchase, each holding a display label in a package-private field.
 */
package com.jalrevel.tourpal.enums;

public enum PurchaseType {
    TOUR("Tour"),
    CITY("City"),
    UPGRADE("Upgrade");

    String label;

    PurchaseType(String label) {
        this.label = label;
    }
}
