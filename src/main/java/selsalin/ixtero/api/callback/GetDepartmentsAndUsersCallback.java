/*
 * Callback for loading a department's sub-departments and users, reporting error code, text, the
 * department id and both lists; the two-argument gotResult is empty and only the longer one is
 * abstract.
 */
package selsalin.ixtero.api.callback;

import java.util.List;

import selsalin.ixtero.api.model.Depart;
import selsalin.ixtero.api.model.UserEntry;

/**
 * 描述: 获得部门和人员回调
 */
public abstract class GetDepartmentsAndUsersCallback extends BasicCallback
{
	public GetDepartmentsAndUsersCallback()
	{
		super();
	}

	public GetDepartmentsAndUsersCallback(boolean _isRunInUIThread)
	{
		super(_isRunInUIThread);
	}
	
	public abstract void gotResult(int errCode, String errString, String deptId,List<Depart> deptList, List<UserEntry> memList);
	
	@Override
	public void gotResult(int errCode, String errString)
	{
		
	}

}
