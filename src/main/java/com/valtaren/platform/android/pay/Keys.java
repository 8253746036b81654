/*
 * Holds fixed payment-account values as static string constants: a partner ID, a seller account
 * and a base64-encoded public key.
 */
package com.valtaren.platform.android.pay;

public final class Keys
{
    //合作伙伴ID
    public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";

    //收款帐户
    public static final String DEFAULT_SELLER = "seller@merchant.example";

    //支付宝公钥
    public static final String PUBLIC  = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

} // public final class Keys
