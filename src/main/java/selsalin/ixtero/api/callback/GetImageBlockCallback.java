/*
 * Callback that supplies image block data as a string for an image id, with a flag telling whether
 * the image is fetched by maximum size.
 */
package selsalin.ixtero.api.callback;

/**
 * 描述: 获取图片块回调
 */
public abstract class GetImageBlockCallback extends BasicCallback
{
	public GetImageBlockCallback()
	{
		super();
	}
	
	public GetImageBlockCallback(boolean _isRunInUIThread)
	{
		super(_isRunInUIThread);
	}
	
	public abstract String GetImageBlock(String imgId);
	
	/**
	 * False unless setImageScaled changes it.
	 */
	protected boolean imageScaled = false;

	/**
	 * 是否按最大尺寸获取
	 */
	public boolean isImageScaled() {
		return imageScaled;
	}

	/**
	 * 按最大尺寸获取
	 */
	public void setImageScaled(boolean imageScaled) {
		this.imageScaled = imageScaled;
	}

}
