/*
 * Callback for adding users that reports error code and text, a conversation resource id and the
 * added users; the two-argument gotResult is empty, so subclasses implement only the longer one.
 */
package selsalin.ixtero.api.callback;

import java.util.List;

import selsalin.ixtero.api.model.UserEntry;

/**
 * 描述: 添加人员回调
 */
public abstract class AddUsersCallback extends BasicCallback
{
	public AddUsersCallback()
	{
		super();
	}
	public AddUsersCallback(boolean _isRunInUIThread)
	{
		super(_isRunInUIThread);
	}
	
	public abstract void gotResult(int errCode, String errString, String convResId,List<UserEntry> addedUsers);
	
	@Override
	public void gotResult(int errCode, String errString)
	{
		
	}

}
