// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.bean;

/** A transaction for the router over ECR: the channel to pay with and the request JSON. */
public class ECRTransReqBean {
    public String channelPkg;
    public String data;

    public ECRTransReqBean(String channelPkg, String data) {
        this.channelPkg = channelPkg;
        this.data = data;
    }
}
