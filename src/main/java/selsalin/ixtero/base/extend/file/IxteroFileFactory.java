/*
 * Lazily created, process-wide holder for the file and image services. Both services start null
 * until a setter installs an implementation, so the getters return null before then. getInstance
 * uses double-checked locking on a volatile field, so only one instance is created even when the
 * first calls race.
 */
package selsalin.ixtero.base.extend.file;

public class IxteroFileFactory {
	private static volatile IxteroFileFactory instance = null;
	private IIxteroFileUtilsService fileUtilsService;
	private IIxteroImageUtilsService imageUtilsService;

	private void _init() {
	}

	private IxteroFileFactory() {
		_init();
	}

	public static IxteroFileFactory getInstance() {
		if (instance == null)
			synchronized (IxteroFileFactory.class) {
				if (instance == null)
					instance = new IxteroFileFactory();
			}
		return instance;
	}

	public IIxteroFileUtilsService getFileUtilsService() {
		return this.fileUtilsService;
	}

	public void setFileUtilsService(IIxteroFileUtilsService fileUtilsService) {
		this.fileUtilsService = fileUtilsService;
	}

	public IIxteroImageUtilsService getImageUtilsService() {
		return this.imageUtilsService;
	}

	public void setImageUtilsService(IIxteroImageUtilsService imageUtilsService) {
		this.imageUtilsService = imageUtilsService;
	}
}
