/*
 * Default image service that writes decoded image data to files under ./clientimage/, relative to
 * the working directory, and reports success as a boolean.
 */
package selsalin.ixtero.base.extend.file;

import java.io.File;
import java.io.FileOutputStream;

import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.utils.UcStringUtils;

public class DefaultIxteroImageUtilsImpl implements IIxteroImageUtilsService {
	public static final String IMAGEPATH = "./clientimage/";
	private static Logger log = Logger.getLogger(DefaultIxteroImageUtilsImpl.class);
	@Override
	public String getImagePath(String _imageName) {
		return IMAGEPATH+_imageName;
	}

	@Override
	public boolean createImage(String _data, String _imageName) {
		// _data是vCard的BINVAL十六进制文本(见IxteroVcardManager.setVcardImage)，解码后写入getImagePath(_imageName)
		try {
			byte[] bytes = UcStringUtils.hexToBytes(_data);
			File file = new File(getImagePath(_imageName));
			// Creates the directory on first use, and an existing file of the same name is
			// overwritten. Any failure in decoding or writing is logged and returns false.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			log.error("生成图片失败:" + _imageName, e);
			return false;
		}
	}
	
	

}
