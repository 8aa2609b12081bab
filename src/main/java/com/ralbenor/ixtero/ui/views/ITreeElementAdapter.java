/*
 * Gives tree nodes access to the screen that hosts them: the bound service and its binder, the
 * context, list refresh calls, click dispatch by id, and a listener registry alongside
 * notifyLowMemory.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.os.IBinder;

import com.ralbenor.ixtero.service.ConnectionServiceCall;

/**
 * 树节点与所在界面之间的桥：服务、上下文、刷新及监听
 */
public interface ITreeElementAdapter
{
    IBinder getServiceBinder();

    Context getContext();

    ConnectionServiceCall getConnectionService();

    void notifyDataSetChanged();

    void notifyDataSetInvalidated();

    void doOnclikAction(String id);

    void addTreeElementListener(ITreeElementListener listener);

    void removeTreeElementListener(ITreeElementListener listener);

    void notifyLowMemory();
}
