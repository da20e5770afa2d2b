package com.rentevel.ydt.logic.data;

import android.net.Uri;

import com.rentevel.framework.b.data.model.AbstractDataItem;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Date;

/**
 * Stored row for one played game: the pot, how it was split, and the players in result order,
 * each with the money of that game.
 */
public class GameDataItem extends AbstractDataItem
{
    public static final String ID_FIELD_NAME = "id";
    /**
     * Keep this fixed: serialized copies made under another value fail to read back.
     */
    private static final long serialVersionUID = 4170432861502278305L;
    private static final Uri gUri = Uri.parse("content://weaver/data/game");

    /**
     * With id = true the caller supplies the id; the database does not generate it.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    private long id;

    @DatabaseField
    private int money;

    @DatabaseField
    private int resultType;

    /**
     * Stored whole as one column, so each player keeps the money of this game.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<UserDataItem> users;

    @DatabaseField
    private Date date = new Date();

    @Override
    public Uri getUri()
    {
        return gUri;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public int getMoney()
    {
        return money;
    }

    public void setMoney(int money)
    {
        this.money = money;
    }

    public int getResultType()
    {
        return resultType;
    }

    public void setResultType(int resultType)
    {
        this.resultType = resultType;
    }

    public ArrayList<UserDataItem> getUsers()
    {
        return users;
    }

    public void setUsers(ArrayList<UserDataItem> users)
    {
        this.users = users;
    }

    public Date getDate()
    {
        return date;
    }
}
