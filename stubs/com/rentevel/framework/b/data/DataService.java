package com.rentevel.framework.b.data;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.rentevel.framework.b.data.model.AbstractDataItem;

/**
 * Stand-in for the maker's framework data service (not served by any registry): stores items
 * through the ORMLite helper that the application hands it.
 */
public class DataService {

    private static final DataService gInstance = new DataService();

    private OrmLiteSqliteOpenHelper mHelper;

    public static DataService getInstance() {
        return gInstance;
    }

    public void setPersistentHelper(OrmLiteSqliteOpenHelper helper) {
        mHelper = helper;
    }

    @SuppressWarnings("unchecked")
    public void createOrUpdate(AbstractDataItem item) {
        RuntimeExceptionDao<AbstractDataItem, ?> dao = mHelper.getRuntimeExceptionDao(
                (Class<AbstractDataItem>) item.getClass());
        dao.createOrUpdate(item);
    }
}
