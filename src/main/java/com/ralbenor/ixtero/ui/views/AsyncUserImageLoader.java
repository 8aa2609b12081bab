package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.tools.IIxteRoConstant;
import com.ralbenor.ixtero.tools.PictureCacheManager;
import com.ralbenor.ixtero.utils.UcLogCat;
import com.ralbenor.ixtero.utils.IxteRoUtil;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.util.ArrayList;
import java.util.List;

import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.model.Conversation;
import selsalin.ixtero.utils.UcStringUtils;

/**
 * Builds conversation avatars, optionally with an unread-count badge drawn on them.
 */
public class AsyncUserImageLoader
{

    // 没有头像的用户
    private static List<String> noImageUsers = new ArrayList<String>();

    private int width, height;

    public AsyncUserImageLoader()
    {
    }

    public AsyncUserImageLoader(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * Group, broadcast and system icons, and single-chat cache hits, are returned immediately. On
     * a cache miss it returns null, and the drawable arrives later through
     * imageCallback.imageLoaded. Any other chattype returns null with no callback.
     */
    public Drawable loadDrawable(final Object tag, ConversationType chattype, final int unreaded, final String target, final Context context, final IBinder serverBinder,
            final ImageCallback imageCallback)
    {
        Drawable d = null;
        if (Conversation.isMultiOrGroup(chattype)) {// 讨论组图标
            BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.grouptalk, opts);
            if (unreaded > 0) {
                // Badge icons for built-in images are drawn at 80x80.
                icon = IxteRoUtil.generatorIconWithCount(icon, IIxteRoConstant.IconWithCount, IIxteRoConstant.IconWithCount, unreaded);
            }
            d = new BitmapDrawable(icon);
            icon = null;
        } else if (Conversation.isBroadcast(chattype)) {// 群发小助手图标
            BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.broadcast, opts);
            if (unreaded > 0) {
                icon = IxteRoUtil.generatorIconWithCount(icon, IIxteRoConstant.IconWithCount, IIxteRoConstant.IconWithCount, unreaded);
            }
            d = new BitmapDrawable(icon);
            icon = null;
        } else if (Conversation.isSystem(chattype)) {// 通知助手图标
            BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.system, opts);
            if (unreaded > 0) {
                icon = IxteRoUtil.generatorIconWithCount(icon, IIxteRoConstant.IconWithCount, IIxteRoConstant.IconWithCount, unreaded);
            }
            d = new BitmapDrawable(icon);
            icon = null;
        } else if (Conversation.isSingle(chattype)) {
            // 联系人
            final String jid = target;
            final String filename = UcStringUtils.parseName(jid) + ".jpg";
            Bitmap bitmap = null;
            bitmap = PictureCacheManager.getInstance().getImgFromCache(filename);
            if (bitmap != null) {
                if (unreaded > 0) {
                    bitmap = IxteRoUtil.generatorIconWithCount(bitmap, bitmap.getWidth(), bitmap.getHeight(), unreaded);
                }
                d = new BitmapDrawable(bitmap);
                if (d != null) {
                    return d;
                }
            }
            // The Handler binds to the calling thread's Looper, so the callback runs on that
            // thread. The caller must be on a Looper thread such as the UI thread.
            final Handler handler = new Handler() {
                public void handleMessage(Message message)
                {
                    imageCallback.imageLoaded((Drawable) message.obj, tag);
                }
            };
            new Thread() {
                @Override
                public void run()
                {
                    // Checks the cache again, since another load may have filled it after the
                    // first check.
                    Bitmap bitmap = PictureCacheManager.getInstance().getImgFromCache(filename);
                    if (serverBinder == null) {
                        UcLogCat.e("AsyncUserIamge", "----------serverBinder为空----------");
                    } else {
                        UcLogCat.e("AsyncUserIamge", "----------serverBinder==" + serverBinder.toString() + "----------");
                    }
                    // Asks the service only if nothing is cached, the JID is not known to lack an
                    // avatar, and a binder exists.
                    if (bitmap == null && !noImageUsers.contains(jid) && serverBinder != null) {
                        try {
                            Parcel data = Parcel.obtain();
                            Parcel reply = Parcel.obtain();
                            try {
                            data.setDataPosition(0);
                            data.writeString(jid);
                            // 8: 向服务请求用户头像
                            serverBinder.transact(IIxteRoConstant.TRANSACT_CODE_GETUSERIMAGE, data, reply, 0);
                            // Rewinds the reply so the Bitmap is read from the start.
                            reply.setDataPosition(0);
                            bitmap = reply.readParcelable(Bitmap.class.getClassLoader());
                            } finally {
                                reply.recycle();
                                data.recycle();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            PictureCacheManager.getInstance().cacheImage(filename, bitmap);
                        } else {
                            // Also reached after a RemoteException, so a failed call marks the JID
                            // as having no avatar.
                            noImageUsers.add(jid);
                        }
                    }
                    if (bitmap == null) {
                        // Fallback is a per-JID default image resource.
                        int resImage = UcStringUtil.getDefaultImageRes(context, jid);
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        bitmap = BitmapFactory.decodeResource(context.getResources(), resImage, opts);
                        if (unreaded > 0) {
                            bitmap = IxteRoUtil.generatorIconWithCount(bitmap, IIxteRoConstant.IconWithCount, IIxteRoConstant.IconWithCount, unreaded);
                        }
                    } else {
                        if (unreaded > 0) {
                            bitmap = IxteRoUtil.generatorIconWithCount(bitmap, bitmap.getWidth(), bitmap.getHeight(), unreaded);
                        }
                    }
                    Drawable d = new BitmapDrawable(bitmap);
                    Message message = handler.obtainMessage(0, d);
                    handler.sendMessage(message);
                }
            }.start();

        }

        return d;
    }

    /**
     * Default avatar for a JID. A badge, when drawn, is 84x84 here rather than 80x80.
     */
    public Bitmap normalManImageBitmap(Context context, String jid, int unreaded)
    {

        int resImage = UcStringUtil.getDefaultImageRes(context, jid);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resImage, opts);
        int imgWidth = 84;
        if (unreaded > 0) {
            bitmap = IxteRoUtil.generatorIconWithCount(bitmap, imgWidth, imgWidth, unreaded);
        }
        return bitmap;
    }

    /**
     * Always returns null. The bitmap, cached by url, is delivered through
     * imageCallback.getBitmap, with image_null as the fallback.
     */
    public Bitmap loadDrawable(final Object tag, String jid, final String url, final Context context, final ImageCallback imageCallback)
    {
        final Handler handler = new Handler() {
            public void handleMessage(Message message)
            {
                imageCallback.getBitmap((Bitmap) message.obj);
            }
        };
        new Thread() {
            @Override
            public void run()
            {
                Bitmap bitmap = null;
                bitmap = PictureCacheManager.getInstance().getImgFromCache(url);
                if (bitmap == null) {
                    try {
                        bitmap = IxteRoUtil.getLoacalBitmap(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        PictureCacheManager.getInstance().cacheImage(url, bitmap);
                    }
                }
                if (bitmap == null) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_null, opts);
                }
                Message message = handler.obtainMessage(0, bitmap);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }

    /**
     * Each loadDrawable overload calls only one of these methods.
     */
    public interface ImageCallback
    {
        public void imageLoaded(Drawable imageDrawable, Object tag);

        public void getBitmap(Bitmap bitmap);
    }
}
