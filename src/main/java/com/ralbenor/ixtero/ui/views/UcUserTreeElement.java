/*
 * A leaf tree element for one user, keyed by the username, which also serves as the jid. It
 * resolves an avatar either as a local file Uri or as a default image resource chosen from the
 * jid; the resource lookup needs elementAdapter for its context.
 */
package com.ralbenor.ixtero.ui.views;

import android.net.Uri;

import com.ralbenor.ixtero.tools.FileService;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.io.File;

import selsalin.ixtero.api.model.UserEntry;

/**
 * 树中的用户节点（叶子）
 */
public class UcUserTreeElement extends AUcTreeElement
{
    private UserEntry user;

    private ITreeElementAdapter elementAdapter;

    public UcUserTreeElement(UserEntry user, ITreeElementAdapter elementAdapter)
    {
        this.user = user;
        this.elementAdapter = elementAdapter;
        this.elementID = user.getUsername();
        // Marked as a leaf at construction, so the tree adapter's expansion search skips it.
        setLeaf(true);
    }

    public UserEntry getUser()
    {
        return user;
    }

    public String getJid()
    {
        return user.getUsername();
    }

    @Override
    public String getTitle()
    {
        return user.getName();
    }

    @Override
    public TreeElementType getElementType()
    {
        return TreeElementType.UserElement;
    }

    /** 本地已有头像文件时返回其Uri，否则null */
    public Uri getImageUri()
    {
        // Same file layout as the contact-list avatars: the image directory plus '/<jid>.jpeg'.
        File file = new File(FileService.getIxteroImageSDExternalPath(true) + File.separator + getJid() + ".jpeg");
        return file.exists() ? Uri.fromFile(file) : null;
    }

    public int getImageResource()
    {
        return UcStringUtil.getDefaultImageRes(elementAdapter.getContext(), getJid());
    }

    @Override
    public int compareTo(AUcTreeElement another)
    {
        // 用户排在部门、群组之后，同类按名称
        if (!(another instanceof UcUserTreeElement)) {
            return -1;
        }
        // Returns -1 against non-users. Between users it compares the other's title to this one's,
        // so this 'Bo' against 'Al' gives -1.
        return String.valueOf(another.getTitle()).compareTo(String.valueOf(getTitle()));
    }
}
