package selsalin.ixtero.api;

import java.util.HashMap;

import selsalin.ixtero.api.model.Message;

/**
 * 平台适配：网络状态、UI线程、图片消息解析
 */
public interface SystemPlateformAdapter
{
    /**
     * 网络是否可用
     */
    public boolean isWidenet();

    /**
     * 在UI线程中执行
     */
    public void runOnUiThread(Runnable runnable);

    /**
     * 把消息体中的图片数据存为文件，设置消息的 filenpath，返回该消息
     */
    public Message parseImageMsgBody(Message message);

    /**
     * 把图文混排的消息体按顺序拆分：序号 -> {"type":"text"|"image", "content":文字或图片数据}
     */
    public HashMap<Integer, HashMap<String, String>> parseImageTextMsgNum(Message message);
}
