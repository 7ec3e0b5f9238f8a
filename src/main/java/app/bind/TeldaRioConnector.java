/*
 * Checks that a service matching the router package and action is installed, and if so starts that
 * service in the foreground and binds to it through a connection object that holds a reference
 * back to this connector; otherwise it logs an error and shows a short toast.
 */
package app.bind;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import app.connection.ServiceConnectionHolder;
import teldario.remote.ServiceListener;

/**
 * PosRouter服务连接器
 * 
 * 核心功能：
 * 1. 绑定PosRouter服务
 * 2. 检查服务可用性
 * 3. 启动前台服务并建立绑定连接
 */
public final class TeldaRioConnector {

    /**
     * Set by bind to the application context.
     */
    public Context context;

    public ServiceListener listener;
    public ServiceConnectionHolder connection;

    /**
     * Created once with a back-reference to this connector, so each bind call passes the same
     * connection object.
     */
    public final TeldaRioServiceConnection serviceConnection = new TeldaRioServiceConnection(this);

    /**
     * PosRouter服务绑定方法
     * 
     * 核心功能：
     * 1. 设置应用上下文和监听器
     * 2. 创建服务意图
     * 3. 检查服务是否存在
     * 4. 启动服务并建立绑定连接
     * 
     * @param context 应用上下文
     * @param listener 服务监听器
     */
    public final void bind(Context context, ServiceListener listener) {
        // Keeping the application context rather than the caller's keeps the stored reference
        // valid after an activity is destroyed.
        this.context = context.getApplicationContext();
        this.listener = listener;
        // 创建服务意图，指定目标应用包名和服务动作
        Intent intent = new Intent();
        intent.setPackage("com.sunmi.posrouter");
        intent.setAction("com.sunmi.posrouter.action");
        
        // 检查PosRouter服务是否存在（根据是否安装了PosRouter服务）
        List<ResolveInfo> list = this.context.getPackageManager().queryIntentServices(intent, 0);
        // An empty list means no installed service matches both the package and the action.
        if (!list.isEmpty()) {
            // 服务存在，启动前台服务并建立绑定连接
            this.context.startForegroundService(intent);
            // BIND_NOT_FOREGROUND keeps this binding from raising the bound service to foreground
            // scheduling priority.
            this.context.bindService(intent, serviceConnection, Context.BIND_NOT_FOREGROUND);
        } else {
            // 服务不存在，记录错误日志并显示提示信息
            Log.e("dev", "bind Service failed: service not found");
            // The toast uses the context parameter, not the stored application context.
            Toast.makeText(context, "bind Service failed: service not found", Toast.LENGTH_SHORT).show();
        }
    }
}
