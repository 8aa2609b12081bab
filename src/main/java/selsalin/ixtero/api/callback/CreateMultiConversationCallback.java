/*
 * Callback for creating a multi-user conversation that reports error code, text and the
 * Conversation; the two-argument gotResult is empty, so only the three-argument one needs code.
 */
package selsalin.ixtero.api.callback;

import selsalin.ixtero.api.model.Conversation;

/**
 * 描述: 创建会话回调
 */
public abstract class CreateMultiConversationCallback extends BasicCallback
{
	public CreateMultiConversationCallback()
	{
		super();
	}

	public CreateMultiConversationCallback(boolean _isRunInUIThread)
	{
		super(_isRunInUIThread);
	}
	
	public abstract void gotResult(int errCode, String errString, Conversation conversation);
	
	@Override
	public void gotResult(int errCode, String errString)
	{
		
	}

}
