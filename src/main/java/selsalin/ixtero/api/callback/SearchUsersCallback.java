/*
 * Callback for a user search, reporting error code, text and the found users; the two-argument
 * gotResult is empty, so only the three-argument one needs code.
 */
package selsalin.ixtero.api.callback;

import java.util.List;

import selsalin.ixtero.api.model.UserEntry;

/**
 * 描述: 搜索用户回调
 */
public abstract class SearchUsersCallback extends BasicCallback
{
	public SearchUsersCallback()
	{
		super();
	}
	
	public SearchUsersCallback(boolean _isRunInUIThread)
	{
		super(_isRunInUIThread);
	}
	
	public abstract void gotResult(int errCode, String errString,List<UserEntry> searchedUserLst);
	
	@Override
	public void gotResult(int errCode, String errString)
	{
		
	}
}
