/*
 * Callback for loading a group's members, reporting error code, text, an id and the member list;
 * the two-argument gotResult is empty and only the longer one is abstract.
 */
package selsalin.ixtero.api.callback;

import java.util.List;

import selsalin.ixtero.api.model.UserEntry;

/**
 * 描述: 获得群组人员回调
 */
public abstract class GetGroupMembersCallback extends BasicCallback
{
	public GetGroupMembersCallback()
	{
		super();
	}

	public GetGroupMembersCallback(boolean _isRunInUIThread)
	{
		super(_isRunInUIThread);
	}
	
	public abstract void gotResult(int errCode, String errString, String deptId, List<UserEntry> memList);
	
	@Override
	public void gotResult(int errCode, String errString)
	{
		
	}

}
