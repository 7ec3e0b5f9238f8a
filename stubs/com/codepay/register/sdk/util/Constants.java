// Stand-in for the CodePay ECR SDK (com.codepay.register.sdk, vendor SDK not served): the link to the payment terminal.
package com.codepay.register.sdk.util;

public final class Constants {
    private Constants() {
    }

    /** How the register reaches the terminal: over the local network. */
    public enum ECRHubType {
        WLAN
    }
}
