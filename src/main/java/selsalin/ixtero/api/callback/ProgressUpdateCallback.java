package selsalin.ixtero.api.callback;

/**
 * 描述: 进度回调，多用于显示文件传输进度
 */
public abstract class ProgressUpdateCallback extends BasicCallback
{
	/**
	 * This class leaves gotResult(int, String) abstract, so subclasses must implement it along
	 * with both progress methods.
	 */
	public ProgressUpdateCallback()
	{
		super();
	}
	public ProgressUpdateCallback(boolean _isRunInUIThread)
	{
		super(_isRunInUIThread);
	}
	
	/**
	 * 进度开始
	 * @param progId 进度标识
	 */
	public abstract void onProgressStar(String progId);
	
	/**
	 * 进度更新
	 * @param progId 进度标识
	 * @param percent 进度百分比
	 */
	public abstract void onProgressUpdate(String progId,double percent);
	
}
