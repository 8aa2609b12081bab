/*
 * Represents a group in a lazily loaded tree, and loading branches on the group id. The root group
 * id loads the bound group list from IxteroBindGroupManager on a worker thread and hands the
 * result to the main thread, adding each group as a child. Any other id asks the server for the
 * group's members and adds each one as a user child. Both paths end with loadFinished: success
 * means a non-null group list in the first case and error code 0 in the second.
 */
package com.ralbenor.ixtero.ui.views;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.callback.GetGroupMembersCallback;
import selsalin.ixtero.api.model.GroupEntry;
import selsalin.ixtero.api.model.UserEntry;
import selsalin.ixtero.api.utils.IxteRoApiModelUtils;
import selsalin.ixtero.biz.manager.IxteroBindGroupManager;
import selsalin.ixtero.biz.pojo.IxteroBindGroup;

/**
 * 群组节点。根群组（id "0"）展开为当前用户的群组，其它群组展开为群成员。
 */
public class UcGroupTreeElement extends AUcLazyTreeElement
{
    private GroupEntry group;

    public UcGroupTreeElement(GroupEntry group, ITreeElementAdapter elementAdapter)
    {
        super(group.getGroupid(), elementAdapter);
        this.group = group;
    }

    public String getGroupId()
    {
        return group.getGroupid();
    }

    @Override
    public String getTitle()
    {
        return group.getName();
    }

    @Override
    public TreeElementType getElementType()
    {
        return TreeElementType.GroupElement;
    }

    @Override
    protected void loadChildren()
    {
        if (GroupEntry.ROOT_GROUP_GROUPID.equals(getGroupId())) {
            loadGroups();
            return;
        }
        IxteRoClient.getGroupMembers(getGroupId(), new GetGroupMembersCallback(true) {
            @Override
            public void gotResult(int errCode, String errString, String groupId, List<UserEntry> members)
            {
                // Members are added whenever the list is non-null, even with a non-zero errCode;
                // the success flag depends only on errCode.
                if (members != null) {
                    for (UserEntry user : members) {
                        addChild(new UcUserTreeElement(user, elementAdapter));
                    }
                }
                loadFinished(errCode == 0);
            }
        });
    }

    /** 在后台向服务器取群组列表，回到主线程加入子节点 */
    private void loadGroups()
    {
        // Handler on the main looper, so children are added and loadFinished runs on the UI thread
        // rather than on the worker.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run()
            {
                // The blocking lookup runs off the main thread; a null result marks the load as
                // failed.
                final List<IxteroBindGroup> groups = IxteroBindGroupManager.getInstance().getBindGroupList(getGroupId());
                handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (groups != null) {
                            for (IxteroBindGroup bg : groups) {
                                addChild(new UcGroupTreeElement(IxteRoApiModelUtils.ucGroupToApiGroup(bg), elementAdapter));
                            }
                        }
                        loadFinished(groups != null);
                    }
                });
            }
        }.start();
    }

    @Override
    public int compareTo(AUcTreeElement another)
    {
        // Returns 1 against users and -1 against any other non-group element.
        if (another instanceof UcUserTreeElement) {
            return 1;
        }
        if (!(another instanceof UcGroupTreeElement)) {
            return -1;
        }
        // Groups compare by title with the operands swapped, so this 'A' against 'B' gives a
        // positive value; String.valueOf turns a null title into "null".
        return String.valueOf(another.getTitle()).compareTo(String.valueOf(getTitle()));
    }
}
