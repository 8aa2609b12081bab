package selsalin.ixtero.api.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态判断
 */
public class NetWorkUtil
{
    /**
     * 当前网络是否已连接
     */
    public static boolean IsNetWorkEnable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * NetWorkHelper 记下的网络是否可用
     */
    public static boolean IsWorkingNet()
    {
        NetworkInfo info = NetWorkHelper.getNetworkInfo();
        return info != null && info.isAvailable();
    }
}
