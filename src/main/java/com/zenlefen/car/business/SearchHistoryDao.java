/*
 * Stores search and find history rows through the ORM database from BaseApplication's config,
 * scoped to the phone number that SessionManager.saveUserInfo writes to preferences as
 * "client_phone". Queries return the rows, or null when the database throws, so callers must tell
 * null apart from an empty list. Writes go through saveOrUpdate, which looks for a row with the
 * same account and search text and either reuses that row's id to update it or saves a new row, so
 * repeating a search updates its entry. Write methods report success as a boolean and return true
 * when given null, since nothing was attempted.
 */
package com.zenlefen.car.business;

import android.content.Context;

import com.raltedor.orm.DbException;
import com.raltedor.orm.DbHelper;
import com.raltedor.orm.DbManager;
import com.raltedor.utils.prefs.PrefsUtils;
import com.zenlefen.car.base.BaseApplication;
import com.zenlefen.car.model.SearchFindHistoryEntity;
import com.zenlefen.car.model.SearchHistoryEntity;

import java.util.List;

public class SearchHistoryDao {

    /**
     * 分页查询
     */
    public static List<SearchHistoryEntity> queryPage(Context context, int pageNum, int pageSize) {
        // Example: pageNum 2 with pageSize 10 skips 20 rows and returns up to the next 10.
        try {

            // The account is read on every call, so the queries follow whatever login the
            // preferences hold at that moment.
            String account = PrefsUtils.getString(context, "client_phone");

            // Pages count from 0, as the search screens' lists do: page pageNum starts after pageNum
            // full pages.
            return DbHelper.getDb(context, BaseApplication.instance.getDbConfig())
                    .selector(SearchHistoryEntity.class).where("account", "=", account).offset(pageNum * pageSize).limit(pageSize).findAll();

        } catch (DbException e) {
            e.printStackTrace();
        }

        // Reached only after a DbException was caught and printed.
        return null;
    }

    /**
     * 查询列表
     */
    public static List<SearchHistoryEntity> querySearchHistory(Context context) {
        try {

            String account = PrefsUtils.getString(context, "client_phone");

            return DbHelper.getDb(context, BaseApplication.instance.getDbConfig())
                    .selector(SearchHistoryEntity.class).where("account", "=", account).findAll();

        } catch (DbException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 查询列表
     */
    public static List<SearchFindHistoryEntity> queryFindHistory(Context context) {
        try {

            String account = PrefsUtils.getString(context, "client_phone");

            return DbHelper.getDb(context, BaseApplication.instance.getDbConfig())
                    .selector(SearchFindHistoryEntity.class).where("account", "=", account).findAll();

        } catch (DbException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 查询当前账户中指定内容的历史记录
     */
    private static SearchHistoryEntity findSearchHistory(Context context, String searchText) {

        try {

            String account = PrefsUtils.getString(context, "client_phone");

            // A lookup that throws comes back as null here, and saveOrUpdateSearchHistory treats
            // null as no match, so it then saves a new row instead of updating.
            return (SearchHistoryEntity) DbHelper.getDb(context, BaseApplication.instance.getDbConfig())
                    .selector(SearchHistoryEntity.class)
                    .where("account", "=", account)
                    .and("searchContent", "=", searchText).findFirst();

        } catch (DbException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 查询当前账户中指定内容的历史记录
     */
    private static SearchFindHistoryEntity findFindHistory(Context context, String searchText) {

        try {

            String account = PrefsUtils.getString(context, "client_phone");

            return (SearchFindHistoryEntity) DbHelper.getDb(context, BaseApplication.instance.getDbConfig())
                    .selector(SearchFindHistoryEntity.class)
                    .where("account", "=", account)
                    .and("searchContent", "=", searchText).findFirst();

        } catch (DbException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 单个删除
     */
    public static boolean deleteSearchHistory(Context mContext, SearchHistoryEntity bean) {
        boolean flag = true;

        DbManager db = DbHelper.getDb(mContext, BaseApplication.instance.getDbConfig());

        try {

            // A null bean is skipped and still reports true.
            if (bean != null) {
                db.delete(bean);//删除单个
            }

        } catch (DbException e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }

    /**
     * 清除表所有数据
     */
    public static boolean clearTable(Context mContext, Class<?> clazz) {
        boolean flag = true;

        DbManager db = DbHelper.getDb(mContext, BaseApplication.instance.getDbConfig());

        try {

            // No account condition is used here, unlike the queries; the class alone is passed to
            // deleteAll.
            if (clazz != null) {
                db.deleteAll(clazz);//清除指定的表
            }

        } catch (DbException e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }

    public static boolean saveOrUpdateSearchHistory(Context mContext, SearchHistoryEntity bean) {
        boolean flag = true;

        DbManager db = DbHelper.getDb(mContext, BaseApplication.instance.getDbConfig());

        try {

            if (bean != null) {

                // The lookup combines the account from preferences with the bean's searchContent.
                SearchHistoryEntity result = findSearchHistory(mContext, bean.getSearchContent());

                if (result != null) {//存在就更新
                    // The passed bean is written over the row that was found.
                    bean.setDbId(result.getDbId());
                    // flag takes the update's outcome; a failed update returns false without
                    // saving a new row.
                    flag = updateSearchHistory(mContext, bean);
                } else {//不存在就创建
                    // flag takes the boolean returned by save.
                    flag = db.save(bean);//保存单个
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }

    public static boolean saveOrUpdateFindHistory(Context mContext, SearchFindHistoryEntity bean) {
        boolean flag = true;

        DbManager db = DbHelper.getDb(mContext, BaseApplication.instance.getDbConfig());

        try {

            if (bean != null) {

                SearchFindHistoryEntity result = findFindHistory(mContext, bean.getSearchContent());

                if (result != null) {//存在就更新
                    // As for search history, the found row's id goes onto the bean so the update
                    // targets that row.
                    bean.setDbId(result.getDbId());
                    flag = updateFindHistory(mContext, bean);
                } else {//不存在就创建
                    flag = db.save(bean);//保存单个
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }


    /**
     * Private and called only from saveOrUpdateSearchHistory, after it has copied the matching
     * row's id onto the bean.
     */
    private static boolean updateSearchHistory(Context mContext, SearchHistoryEntity bean) {
        boolean flag = true;

        DbManager db = DbHelper.getDb(mContext, BaseApplication.instance.getDbConfig());

        try {

            if (bean != null) {
                db.update(bean);//更新单个
            }

        } catch (DbException e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }

    /**
     * Private and called only from saveOrUpdateFindHistory, after the same id copy.
     */
    private static boolean updateFindHistory(Context mContext, SearchFindHistoryEntity bean) {
        boolean flag = true;

        DbManager db = DbHelper.getDb(mContext, BaseApplication.instance.getDbConfig());

        try {

            if (bean != null) {
                db.update(bean);//更新单个
            }

        } catch (DbException e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }

}
