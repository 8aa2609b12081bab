package selsalin.ixtero.api.service;

import java.io.File;

import android.content.Context;

import selsalin.ixtero.api.IxteRoClient;

/**
 * 收到的语音的存放目录（应用的外部文件目录，没有时用内部目录）；图片与界面共用 SD 卡上的图片目录
 */
public class FileService
{
    private static String getDir(String name)
    {
        Context context = IxteRoClient.getContext();
        File base = context.getExternalFilesDir(null);
        if (base == null)
        {
            base = context.getFilesDir();
        }
        File dir = new File(base, "ixtero" + File.separator + name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getIxteRoAudioPath()
    {
        return getDir("audio");
    }

    public static String getIxteroImagePath()
    {
        return com.ralbenor.ixtero.tools.FileService.getIxteroImageSDExternalPath(true);
    }
}
