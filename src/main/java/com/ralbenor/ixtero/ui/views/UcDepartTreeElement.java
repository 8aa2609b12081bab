/*
 * Represents a department in a lazily loaded tree; it wraps a Depart whose id is also the element
 * id. loadChildren first adds the sub-departments and users found in the local cache. Only when
 * that leaves no children does it ask the server, adding departments and then users from the
 * callback and reporting the outcome through loadFinished. IxteRoHomeActivity.isEcontact, read at
 * load time, picks which server call is made.
 */
package com.ralbenor.ixtero.ui.views;

import com.ralbenor.ixtero.IxteRoHomeActivity;

import java.util.List;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.callback.GetDepartmentsAndUsersCallback;
import selsalin.ixtero.api.model.Depart;
import selsalin.ixtero.api.model.UserEntry;
import selsalin.ixtero.api.utils.IxteRoApiModelUtils;
import selsalin.ixtero.biz.manager.IxteroDepartManager;
import selsalin.ixtero.biz.pojo.IxteroDepart;
import selsalin.ixtero.biz.pojo.IxteroUser;

/**
 * 组织机构树中的部门节点。展开时先读本地缓存，没有则向服务器取该部门的下级部门和人员。
 */
public class UcDepartTreeElement extends AUcLazyTreeElement
{
    private Depart depart;

    public UcDepartTreeElement(Depart depart, ITreeElementAdapter elementAdapter)
    {
        super(depart.getId(), elementAdapter);
        this.depart = depart;
    }

    public String getId()
    {
        return depart.getId();
    }

    @Override
    public String getTitle()
    {
        return depart.getName();
    }

    @Override
    public TreeElementType getElementType()
    {
        return TreeElementType.DepartElement;
    }

    @Override
    protected void loadChildren()
    {
        // A cache lookup may return null, which is treated as no entries.
        List<IxteroDepart> departs = IxteroDepartManager.getInstance().getDepartListByCache(getId());
        List<IxteroUser> users = IxteroDepartManager.getInstance().getUsersByCache(getId());
        if (departs != null) {
            for (IxteroDepart d : departs) {
                addChild(new UcDepartTreeElement(IxteRoApiModelUtils.ucDepartToApiDepart(d), elementAdapter));
            }
        }
        if (users != null) {
            for (IxteroUser u : users) {
                addChild(new UcUserTreeElement(IxteRoApiModelUtils.ucUserToApiUser(u), elementAdapter));
            }
        }
        // Any child present after the cache pass ends the load as successful, so a department with
        // cached children does not contact the server here.
        if (getMemoryChildCount() > 0) {
            loadFinished(true);
            return;
        }
        GetDepartmentsAndUsersCallback callback = new GetDepartmentsAndUsersCallback(true) {
            @Override
            public void gotResult(int errCode, String errString, String deptId, List<Depart> deptList,
                    List<UserEntry> memList)
            {
                // On a non-zero error code nothing is added and loadFinished gets false; on 0,
                // departments are added before users.
                if (errCode == 0) {
                    for (Depart d : deptList) {
                        addChild(new UcDepartTreeElement(d, elementAdapter));
                    }
                    for (UserEntry u : memList) {
                        addChild(new UcUserTreeElement(u, elementAdapter));
                    }
                }
                loadFinished(errCode == 0);
            }
        };
        // 企业通讯录与组织机构走不同的取数接口
        if (IxteRoHomeActivity.isEcontact) {
            IxteRoClient.getecontactDepartmentsAndUsers(getId(), callback);
        } else {
            IxteRoClient.getDepartmentsAndUsers(getId(), callback);
        }
    }

    @Override
    public int compareTo(AUcTreeElement another)
    {
        // 部门排在人员之前，同级部门按优先级
        if (!(another instanceof UcDepartTreeElement)) {
            return 1;
        }
        // Returns 1 against any non-department. Between departments it returns the other's
        // priority minus this one's, so this priority 5 against 2 gives -3 and the higher priority
        // compares as smaller.
        return ((UcDepartTreeElement) another).depart.getPriority() - depart.getPriority();
    }
}
