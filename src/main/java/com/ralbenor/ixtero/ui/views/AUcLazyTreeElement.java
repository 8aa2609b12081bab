/*
 * A tree node that fetches its children only when first expanded and registers itself with the
 * element adapter on creation. Subclasses start the fetch in `loadChildren` and must call
 * `loadFinished`, which sorts the children and refreshes the list.
 */
package com.ralbenor.ixtero.ui.views;

/**
 * 子节点在第一次展开时才取的节点（部门、群组）。取到后排序并通知界面刷新。
 */
public abstract class AUcLazyTreeElement extends AUcTreeElement
{
    protected ITreeElementAdapter elementAdapter;

    /** 子节点是否已取到 */
    private boolean loaded = false;

    private boolean loading = false;

    protected AUcLazyTreeElement(String elementID, ITreeElementAdapter elementAdapter)
    {
        this.elementID = elementID;
        this.elementAdapter = elementAdapter;
        // Registers before any subclass setup runs; `unregisterReceivers` removes it.
        elementAdapter.addTreeElementListener(this);
    }

    /** 开始取子节点，取完调用 loadFinished */
    protected abstract void loadChildren();

    @Override
    public void expandChildren()
    {
        super.expandChildren();
        // The two flags mean a fetch starts once per unloaded state, and expanding again while one
        // runs starts no second fetch.
        if (!loaded && !loading) {
            loading = true;
            loadChildren();
        }
    }

    protected void loadFinished(boolean ok)
    {
        loading = false;
        // A failed load leaves `loaded` false, so the next expansion tries again; a subclass that
        // never calls this leaves `loading` true and stops all later loads.
        loaded = ok;
        sortChildren();
        elementAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Only collapsed nodes are marked for reload, so an open branch is not refetched under the
        // user.
        if (!isExpanded()) {
            loaded = false;
        }
    }

    @Override
    public void unregisterReceivers()
    {
        elementAdapter.removeTreeElementListener(this);
    }
}
