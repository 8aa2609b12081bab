/*
 * Reads the asset named faces as UTF-8 text and returns its lines in order. An IOException while
 * opening or reading yields null after the stack trace is printed.
 */
package com.ralbenor.ixtero.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具类</br>
 * 主要用于获取表情</br>
 * 因为表情文件是保存在assets中</br>
 * */

public class FileUtils {
    
    public static List<String> getEmojiFile(Context context) {
        InputStream in = null;
        try {
            List<String> list = new ArrayList<String>();
            in = context.getResources().getAssets()
                    .open("faces");
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    in, "UTF-8"));
            String str = null;
            while ((str = br.readLine()) != null) {
                list.add(str);
            }
            // An empty asset gives an empty list rather than null.
            return list;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed whether reading succeeded or failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
