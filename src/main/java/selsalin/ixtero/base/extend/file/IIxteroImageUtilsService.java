/*
 * Contract for mapping image names to paths and writing image data.
 */
package selsalin.ixtero.base.extend.file;

public abstract interface IIxteroImageUtilsService {
	public abstract String getImagePath(String _imageName);

	public abstract boolean createImage(String _data, String _imageName);
}
