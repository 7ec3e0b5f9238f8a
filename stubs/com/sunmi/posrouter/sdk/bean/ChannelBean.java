// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.bean;

/** One payment channel installed in the router. */
public class ChannelBean {
    public String channelPkg;
}
