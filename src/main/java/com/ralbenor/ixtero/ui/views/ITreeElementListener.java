/*
 * A tree node registers this callback to be told when memory runs low.
 */
package com.ralbenor.ixtero.ui.views;

/**
 * 树节点监听：内存不足时释放收起的子树
 */
public interface ITreeElementListener
{
    void onLowMemory();
}
