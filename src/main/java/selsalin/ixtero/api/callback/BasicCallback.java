/*
 * Base for the result callbacks, holding a flag that says whether the result should run on the UI
 * thread; subclasses supply gotResult or their own result methods.
 */
package selsalin.ixtero.api.callback;

/**
 * 描述: 基本回调
 */
public abstract class BasicCallback
{
	/**
	 * 是否在UI线程运行
	 */
	protected boolean isRunInUIThread;
	
	/**
	 * Leaves the UI thread flag at its default false.
	 */
	public BasicCallback()
	{
		
	}
	

	public BasicCallback(boolean _isRunInUIThread)
	{
		setRunInUIThread(_isRunInUIThread);
	}
	
	/**
	 * 是否在UI线程运行
	 * @return true表示在UI线程运行
	 */
	public boolean isRunInUIThread() {
		return isRunInUIThread;
	}

	/**
	 * 设置是否在UI线程运行
	 * @param isRunInUIThread true表示在UI线程运行
	 */
	public void setRunInUIThread(boolean isRunInUIThread) {
		this.isRunInUIThread = isRunInUIThread;
	}
	
	public abstract void gotResult(int errCode, String errString);

}
