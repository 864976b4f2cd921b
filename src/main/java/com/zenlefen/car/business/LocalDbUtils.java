/*
 * Reads and writes locally stored categories and brands through DbHelper, using the database
 * config held by BaseApplication.instance. Category rows form a tree linked by pid, with roots at
 * pid 0 and children fetched by their parent's id. Every method catches DbException and prints it.
 * As a result, reads come back as null, and writes either return false or report nothing.
 */
package com.zenlefen.car.business;

import android.content.Context;

import com.raltedor.orm.DbException;
import com.raltedor.orm.DbHelper;
import com.zenlefen.car.base.BaseApplication;
import com.zenlefen.car.model.BrandsEntity;
import com.zenlefen.car.model.DBEntity;

import java.util.List;

public class LocalDbUtils {


    public static List<DBEntity> getRootCategories(Context context) {
        try {
            return DbHelper.getDb(context, BaseApplication.instance.getDbConfig()).selector(DBEntity.class)
                    .where("pid", "=", 0).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            // A failed query returns null rather than an empty list, so callers must check for
            // null.
            return null;
        }
    }

    public static List<DBEntity> listChildCategories(Context context, String pid) {
        try {
            return DbHelper.getDb(context, BaseApplication.instance.getDbConfig()).selector(DBEntity.class).where("pid", "=", pid).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the same query as listChildCategories; only the placement of the null return differs.
     */
    public static List<DBEntity> queryChildCategories(Context context, String pid) {
        try {
            return DbHelper.getDb(context,BaseApplication.instance.getDbConfig()).selector(DBEntity.class).where("pid", "=", pid).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The save runs inside the lambda given to DbHelper.task().run. A DbException is only printed, so the
     * caller never learns of a failure; saveBrands reports the outcome instead.
     */
    public static void saveBrandsAsync(Context context ,List<BrandsEntity> brands){
        DbHelper.task().run(() ->{
            try {
                DbHelper.getDb(context, BaseApplication.instance.getDbConfig()).saveOrUpdate(brands);
            } catch (DbException e) {
                e.printStackTrace();
            }
            // The posted task is empty, so nothing runs on the posting side after the save.
            DbHelper.task().post(()->{});
        });
    }

    public static boolean saveBrands(Context context,List<BrandsEntity> brands){
        try {
            DbHelper.getDb(context,BaseApplication.instance.getDbConfig()).saveOrUpdate(brands);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        // false is reached only when saveOrUpdate threw.
        return false;
    }

    public static void clearTable(Context context,Class<?> clazz){
        try {
            // Removes every row of the given entity class; a failure is only printed.
            DbHelper.getDb(context,BaseApplication.instance.getDbConfig()).deleteAll(clazz);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static List<BrandsEntity> getBrands(Context context) {
        try {
            // Returns all brands with no filter or ordering, in whatever order the database yields
            // them.
            return DbHelper.getDb(context,BaseApplication.instance.getDbConfig()).selector(BrandsEntity.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }
}
