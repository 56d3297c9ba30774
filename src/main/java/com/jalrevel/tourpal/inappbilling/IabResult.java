/*
 * Wraps a billing response code with a readable message. The constructor builds the message once,
 * adding the code and its name from describe. isSuccess and isFailure depend only on whether the
 * code equals IabHelper's OK constant.
 */
package com.jalrevel.tourpal.inappbilling;

/**
 * Outcome of a billing operation: the store's response code (0 is success) or one of IabHelper's
 * own negative codes, with a message that names the code.
 */
public class IabResult {

    private int response;
    private String message;

    IabResult(int response, String message) {
        this.response = response;
        // The stored message always ends with the code and its name. For example, response 7 with
        // message "Buy" becomes "Buy (response: 7:ITEM_ALREADY_OWNED)", and getMessage and
        // toString return this longer text.
        this.message = message + " (response: " + response + ":" + describe(response) + ")";
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        // Any code other than OK counts as a failure, including codes that describe maps to
        // UNKNOWN.
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }

    /**
     * Store codes 0 to 8 are matched as literals, and IabHelper's own codes by constant. These
     * constants must differ from 0 to 8 and from each other, or the duplicate case labels will not
     * compile. Any other value, such as 9, yields "UNKNOWN".
     */
    private static String describe(int response) {
        switch (response) {
            case 0:
                return "OK";
            case 1:
                return "USER_CANCELED";
            case 2:
                return "SERVICE_UNAVAILABLE";
            case 3:
                return "BILLING_UNAVAILABLE";
            case 4:
                return "ITEM_UNAVAILABLE";
            case 5:
                return "DEVELOPER_ERROR";
            case 6:
                return "ERROR";
            case 7:
                return "ITEM_ALREADY_OWNED";
            case 8:
                return "ITEM_NOT_OWNED";
            case IabHelper.IABHELPER_REMOTE_EXCEPTION:
                return "REMOTE_EXCEPTION";
            case IabHelper.IABHELPER_BAD_RESPONSE:
                return "BAD_RESPONSE";
            case IabHelper.IABHELPER_VERIFICATION_FAILED:
                return "VERIFICATION_FAILED";
            case IabHelper.IABHELPER_SEND_INTENT_FAILED:
                return "SEND_INTENT_FAILED";
            case IabHelper.IABHELPER_USER_CANCELLED:
                return "USER_CANCELLED";
            case IabHelper.IABHELPER_NOT_SET_UP:
                return "NOT_SET_UP";
            default:
                return "UNKNOWN";
        }
    }
}
