/*
 * Models one node of a tree whose visible rows depend on expand state: each node keeps its
 * children in a list and in an elementID-keyed map, plus a parent link and expanded, leaf and
 * selected flags. getExpandedChildrenCount and getExpandedChildItem turn the tree into a flat
 * pre-order list of visible rows, where row 0 is the node itself, so a list view can index rows
 * directly. Expanding sorts the children, and low-memory handling drops the children of collapsed
 * nodes. List access synchronizes on the children list, and the accessors hand out snapshot
 * copies.
 */
package com.ralbenor.ixtero.ui.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AUcTreeElement implements ITreeElementListener

{
    /**
     * Overwritten by every getLevel call and not updated anywhere else.
     */
    protected int level;

    protected String elementID;

    protected boolean expanded = false;

    protected AUcTreeElement parent;

    // 本地数据库中的孩子数量
    protected int localdatabaseChildCount = -1;

    /**
     * Guarded by synchronizing on the list itself; childrenHashMap mirrors it by elementID so that
     * addChild can reject a duplicate ID.
     */
    public List<AUcTreeElement> children = new ArrayList<AUcTreeElement>();

    protected ConcurrentHashMap<String, AUcTreeElement> childrenHashMap = new ConcurrentHashMap<String, AUcTreeElement>();

    protected boolean leaf = false;

    protected boolean selected;

    public enum TreeElementType
    {
        UserElement, MessageElement, GroupElement, DepartElement
    }

    public abstract String getTitle();

    public abstract TreeElementType getElementType();

    /**
     * Walks visible rows in pre-order, where each child takes one row for itself plus its own
     * visible count. Example: if child A has 2 visible descendants, index 1 is A, 2 and 3 are A's
     * rows, and 4 is the next child. An index past the end, or any index above 0 on a collapsed
     * node, gives null.
     */
    public AUcTreeElement getExpandedChildItem(int index)
    {
        if (index == 0) {
            return this;
        }
        int preindex = index;
        AUcTreeElement item = null;
        if (this.isExpanded()) {
            Iterator<AUcTreeElement> iter = this.getChildItems();
            while (iter.hasNext()) {
                item = iter.next();
                // item是不是我们想要的？
                if (--preindex == 0) {
                    return item;
                }
                // 不是
                int count = item.getExpandedChildrenCount();
                // preindex is at least 1 here, so count >= preindex means the target row lies
                // inside item's subtree.
                if (count >= preindex) {
                    // 在item的子孙中
                    return item.getExpandedChildItem(preindex);
                } else {
                    preindex -= count;
                }
            }
        }
        return null;

    }

    public int getExpandedChildrenCount()
    {
        int count = 0;
        // A collapsed node adds no rows below itself even when it holds children.
        if (isLeaf() || !isExpanded()) {
            return count;
        }
        synchronized (children) {
            for (AUcTreeElement element : children) {
                count++;
                count += element.getExpandedChildrenCount();
            }
        }
        return count;
    }

    public void addChild(AUcTreeElement child)
    {
        // A second child with the same elementID is ignored, and its parent link is left
        // unchanged.
        if (!childrenHashMap.containsKey(child.elementID)) {
            child.setParent(this);
            synchronized (children) {
                children.add(child);
            }
            childrenHashMap.put(child.elementID, child);
        }
    }

    public void removeChild(AUcTreeElement child)
    {
        synchronized (children) {
            children.remove(child);
        }
        childrenHashMap.remove(child.elementID);
    }

    public void clearChildren()
    {
        synchronized (children) {
            children.clear();
        }
        childrenHashMap.clear();
    }

    /**
     * A negative cached count means unknown. It then falls back to the in-memory child count and
     * caches it, so 3 loaded children give 3, and later addChild calls do not change the cached
     * value.
     */
    public int getLocalDatabaseChildCount()
    {
        if (isLeaf()) {
            return 0;
        }
        if (localdatabaseChildCount < 0) {
            synchronized (children) {
                localdatabaseChildCount = children.size();
            }
        }
        return localdatabaseChildCount;
    }

    protected void setLocalDatabaseChildCount(int childCount)
    {
        localdatabaseChildCount = childCount;
    }

    public boolean hasChildren()
    {
        if (isLeaf()) {
            return false;
        }
        return getLocalDatabaseChildCount() > 0;
    }

    protected Iterator<AUcTreeElement> getChildItems()
    {
        synchronized (children) {
            // Iterates over a copy, so callers can walk the children without holding the lock and
            // do not see later changes.
            return Collections.unmodifiableList(new ArrayList<AUcTreeElement>(children)).iterator();
        }
    }

    public List<AUcTreeElement> getChildrenItems()
    {
        synchronized (children) {
            return Collections.unmodifiableList(new ArrayList<AUcTreeElement>(children));
        }
    }

    public int getMemoryChildCount()
    {
        synchronized (children) {
            return children.size();
        }
    }

    public AUcTreeElement getChild(int position)
    {
        synchronized (children) {
            return (position < 0 || position > children.size() - 1) ? null : children.get(position);
        }
    }

    /**
     * Counts ancestors: a root is level 1 and its children are level 2.
     */
    public int getLevel()
    {
        level = 1;
        AUcTreeElement parent = this.getParent();
        while (parent != null) {
            parent = parent.getParent();
            level++;
        }
        return level;
    }

    public abstract int compareTo(AUcTreeElement another);

    public boolean isExpanded()
    {
        return expanded;
    }

    public void expandChildren()
    {
        expanded = true;
        sortChildren();
    }

    protected void sortChildren()
    {
        synchronized (children) {
            Collections.sort(children, new Comparator<AUcTreeElement>() {
                @Override
                public int compare(AUcTreeElement element1, AUcTreeElement element2)
                {
                    // The arguments are swapped, so children end up in descending compareTo order.
                    return element2.compareTo(element1);
                }
            });
        }
    }

    public void collapseChildren()
    {
        expanded = false;
    }

    public void setLeaf(boolean leaf)
    {
        this.leaf = leaf;
    }

    public boolean isLeaf()
    {
        return leaf;
    }

    public AUcTreeElement getParent()
    {
        return parent;
    }

    public void setParent(AUcTreeElement parent)
    {
        this.parent = parent;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    /**
     * Only collapsed non-leaf nodes drop their children, so visible rows stay intact.
     * localdatabaseChildCount is left as it is, so hasChildren can still report children
     * afterwards.
     */
    @Override
    public void onLowMemory()
    {
        if (isLeaf()) {// 当前位于最后层数
            return;
        }
        if (isExpanded()) {// 当前子树展开中
            return;
        }
        synchronized (children) {
            children.clear();// 删除所有的子树节点
        }
        childrenHashMap.clear();
    }

    public void unregisterReceivers()
    {
    }
}
