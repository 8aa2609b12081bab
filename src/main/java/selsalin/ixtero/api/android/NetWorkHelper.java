package selsalin.ixtero.api.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 缓存当前的网络状态，网络变化时调用 init 刷新
 */
public class NetWorkHelper
{
    private static NetworkInfo networkInfo;

    public static void init(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static NetworkInfo getNetworkInfo()
    {
        return networkInfo;
    }
}
