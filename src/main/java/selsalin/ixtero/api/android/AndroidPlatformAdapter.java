package selsalin.ixtero.api.android;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import selsalin.ixtero.api.SystemPlateformAdapter;
import selsalin.ixtero.api.model.Message;
import selsalin.ixtero.api.service.FileService;
import selsalin.ixtero.base.extend.database.IxteroDatabaseFactory;
import selsalin.ixtero.base.extend.socket.IRXMPPSocket;
import selsalin.ixtero.base.extend.socket.IRXMPPSocketService;
import selsalin.ixtero.base.extend.socket.IxteroSocketFactory;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.utils.UcStringUtils;

/**
 * Android 平台适配：注册 Android 的数据库服务（SQLite）和 MINA 连接，
 * 提供网络状态、UI线程和图片消息的解析
 */
public class AndroidPlatformAdapter implements SystemPlateformAdapter
{
    private static Logger log = Logger.getLogger(AndroidPlatformAdapter.class);

    private static final String IMAGEBLOCK_START = "<imageblock>";

    private static final String IMAGEBLOCK_END = "</imageblock>";

    private Context context;

    private Handler handler = new Handler(Looper.getMainLooper());

    public AndroidPlatformAdapter(Context context)
    {
        this.context = context;
        IxteroDatabaseFactory.getInstance().setDatabaseService(new AndroidIxteroDatabaseService(context));
        IxteroSocketFactory.getInstance().setRxmppSocketService(new IRXMPPSocketService()
        {
            @Override
            public IRXMPPSocket getSocketImpl()
            {
                return new RXMPPSocketMinaImpl();
            }
        });
    }

    @Override
    public boolean isWidenet()
    {
        NetWorkHelper.init(context);
        return NetWorkUtil.IsNetWorkEnable(context) && NetWorkUtil.IsWorkingNet();
    }

    @Override
    public void runOnUiThread(Runnable runnable)
    {
        handler.post(runnable);
    }

    /**
     * 图片数据（十六进制）写到图片目录下的 消息ID.jpg
     */
    @Override
    public Message parseImageMsgBody(Message message)
    {
        String body = UcStringUtils.Placeholders2SpecialChars(message.getMessage());
        int start = body == null ? -1 : body.indexOf(IMAGEBLOCK_START);
        int end = body == null ? -1 : body.indexOf(IMAGEBLOCK_END);
        if (start >= 0 && end > start)
        {
            File file = new File(FileService.getIxteroImagePath(), message.getId() + ".jpg");
            FileOutputStream out = null;
            try
            {
                out = new FileOutputStream(file);
                out.write(UcStringUtils.hexToBytes(body.substring(start + IMAGEBLOCK_START.length(), end)));
                message.setFilenpath(file.getAbsolutePath());
                message.setFilename(file.getName());
            }
            catch (Exception e)
            {
                log.error("图片保存失败:" + file, e);
            }
            finally
            {
                try
                {
                    if (out != null)
                    {
                        out.close();
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
        return message;
    }

    /**
     * 按顺序拆分文字和图片块
     */
    @Override
    public HashMap<Integer, HashMap<String, String>> parseImageTextMsgNum(Message message)
    {
        HashMap<Integer, HashMap<String, String>> parts = new HashMap<Integer, HashMap<String, String>>();
        String body = UcStringUtils.Placeholders2SpecialChars(message.getMessage());
        int index = 0;
        while (body != null && body.length() > 0)
        {
            int start = body.indexOf(IMAGEBLOCK_START);
            int end = body.indexOf(IMAGEBLOCK_END);
            if (start < 0 || end < start)
            {
                putPart(parts, index++, "text", body);
                break;
            }
            if (start > 0)
            {
                putPart(parts, index++, "text", body.substring(0, start));
            }
            putPart(parts, index++, "image", body.substring(start + IMAGEBLOCK_START.length(), end));
            body = body.substring(end + IMAGEBLOCK_END.length());
        }
        return parts;
    }

    private static void putPart(HashMap<Integer, HashMap<String, String>> parts, int index, String type, String content)
    {
        HashMap<String, String> part = new HashMap<String, String>();
        part.put("type", type);
        part.put("content", content);
        parts.put(index, part);
    }
}
