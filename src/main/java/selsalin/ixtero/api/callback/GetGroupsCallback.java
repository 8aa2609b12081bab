/*
 * Callback for loading groups, reporting error code, text, an owner id and the group list; the
 * two-argument gotResult is empty and only the longer one is abstract.
 */
package selsalin.ixtero.api.callback;

import java.util.List;

import selsalin.ixtero.api.model.GroupEntry;

/**
 * 描述: 获得群组回调
 */
public abstract class GetGroupsCallback extends BasicCallback
{
	public GetGroupsCallback()
	{
		super();
	}

	public GetGroupsCallback(boolean _isRunInUIThread)
	{
		super(_isRunInUIThread);
	}
	
	public abstract void gotResult(int errCode, String errString, String ownerId,List<GroupEntry> groupList);
	
	@Override
	public void gotResult(int errCode, String errString)
	{
		
	}

}
