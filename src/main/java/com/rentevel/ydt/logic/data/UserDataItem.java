/*
 * Maps one user to an ORMLite-stored row keyed by userId and builds it from a Protocol.User
 * message. fromProto copies the id, name, picture URL and money, and leaves token null for the
 * caller to set. Every instance reports the same fixed content Uri.
 */
package com.rentevel.ydt.logic.data;

import android.net.Uri;

import com.rentevel.framework.b.data.model.AbstractDataItem;
import com.rentevel.ydt.proto.Protocol;
import com.j256.ormlite.field.DatabaseField;

public class UserDataItem extends AbstractDataItem
{
    public static final String ID_FIELD_NAME = "id";
    private static final long serialVersionUID = -6127406159110419001L;
    /**
     * Shared by all instances, so getUri does not tell one user from another.
     */
    private static final Uri gUri = Uri.parse("content://weaver/data/user");

    @DatabaseField
    private String picUrl;

    @DatabaseField
    private String name;

    @DatabaseField
    private String token;

    @DatabaseField
    private int money;

    /**
     * Primary-key column named "id"; two items with the same userId map to one row.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true, unique = true)
    private long userId;

    public UserDataItem()
    {
        // Placeholder id taken from the current time in milliseconds; fromProto and setUserId
        // replace it.
        this.userId = System.currentTimeMillis();
    }

    @Override
    public Uri getUri()
    {
        return gUri;
    }

    public String getPicUrl()
    {
        return picUrl;
    }

    public void setPicUrl(String picUrl)
    {
        this.picUrl = picUrl;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public long getUserId()
    {
        return userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public static UserDataItem fromProto(Protocol.User proto)
    {
        UserDataItem ret = new UserDataItem();
        ret.setUserId(proto.getUserId());
        ret.setName(proto.getUserName());
        ret.setPicUrl(proto.getUserPicUrl());
        ret.setMoney(proto.getMoney());
        return ret;
    }

    public int getMoney()
    {
        return money;
    }

    public void setMoney(int money)
    {
        this.money = money;
    }

    
}
