package com.sunmi.posrouter;

/**
 * The payment router app's service (com.sunmi.posrouter, action com.sunmi.posrouter.action). init answers through
 * a com.sunmi.posrouter.InitCallback binder, transaction through a com.sunmi.posrouter.IRouterCallback binder
 * (progress, then onResult with the result JSON); getChannels gives the installed channels as a JSON list.
 */
interface IRouter {
    oneway void init(IBinder callback);
    String getChannels();
    oneway void transaction(String channelPkg, String request, IBinder callback);
}
