// Stand-in for Fyber's virtual currency error answer (com.fyber.currency.VirtualCurrencyErrorResponse).
package com.fyber.currency;

public class VirtualCurrencyErrorResponse {

    private final String errorMessage;

    public VirtualCurrencyErrorResponse(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
