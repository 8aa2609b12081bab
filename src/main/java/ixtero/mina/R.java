package ixtero.mina;

/**
 * 自定义R文件
 * 
 */
public final class R {

	/**
	 * 图片资源文件
	 */
	public static final class drawable {
		public static final int ic_launcher = 2130837767;
	}
	
	/**
	 * 字符串资源
	 */
	public static final class string {
		public static final int app_name    = 2131296256;
	}
	
	/**
	 * 样式资源
	 */
	public static final class style {
		public static final int AppBaseTheme = 2131361792;
		public static final int AppTheme = 2131361793;
	}
}
