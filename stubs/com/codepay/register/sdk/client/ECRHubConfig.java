// Stand-in for the CodePay ECR SDK (com.codepay.register.sdk, vendor SDK not served): the link to the payment terminal.
package com.codepay.register.sdk.client;

/** The link's settings; the defaults serve. */
public class ECRHubConfig {
}
