package selsalin.ixtero.base.extend.file;

import selsalin.ixtero.log4j.Logger;

public class DefaultIxteroImageUtilsImpl implements IIxteroImageUtilsService {
	public static final String IMAGEPATH = "./clientimage/";
	@SuppressWarnings("unused")
	private static Logger log = Logger.getLogger(DefaultIxteroImageUtilsImpl.class);
	@Override
	public String getImagePath(String _imageName) {
		return IMAGEPATH+_imageName;
	}

	@Override
	public boolean createImage(String _data, String _imageName) {
		return false;
	}
	
	

}
