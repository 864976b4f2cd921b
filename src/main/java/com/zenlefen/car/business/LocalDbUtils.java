package com.zenlefen.car.business;

import android.content.Context;

import com.raltedor.orm.DbException;
import com.raltedor.orm.c;
import com.zenlefen.car.base.BaseApplication;
import com.zenlefen.car.model.BrandsEntity;
import com.zenlefen.car.model.DBEntity;

import java.util.List;

public class LocalDbUtils {


    /**
     * Root rows are those with pid 0. Returns null on DbException, so callers must handle null as
     * well as an empty list.
     */
    public static List<DBEntity> getRootCategories(Context context) {
        try {
            // Every method here reads BaseApplication.instance, so it must already be set.
            return c.a(context, BaseApplication.instance.getDbConfig()).d(DBEntity.class)
                    .a("pid", "=", 0).g();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same query as queryChildCategories, with pid passed as a string.
     */
    public static List<DBEntity> listChildCategories(Context context, String pid) {
        try {
            return c.a(context, BaseApplication.instance.getDbConfig()).d(DBEntity.class).a("pid", "=", pid).g();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<DBEntity> queryChildCategories(Context context, String pid) {
        try {
            return c.a(context,BaseApplication.instance.getDbConfig()).d(DBEntity.class).a("pid", "=", pid).g();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The save runs inside the lambda given to c.b().b. A DbException is only printed, so the
     * caller never learns of a failure; saveBrands reports the outcome instead.
     */
    public static void saveBrandsAsync(Context context ,List<BrandsEntity> brands){
        c.b().b(() ->{
            try {
                c.a(context, BaseApplication.instance.getDbConfig()).c(brands);
            } catch (DbException e) {
                e.printStackTrace();
            }
            // The callback handed over here is empty.
            c.b().a(()->{});
        });
    }

    /**
     * Returns true only when no DbException was thrown.
     */
    public static boolean saveBrands(Context context,List<BrandsEntity> brands){
        try {
            c.a(context,BaseApplication.instance.getDbConfig()).c(brands);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Errors are only printed; the caller gets no indication.
     */
    public static void clearTable(Context context,Class<?> clazz){
        try {
            c.a(context,BaseApplication.instance.getDbConfig()).a(clazz);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on failure rather than an empty list.
     */
    public static List<BrandsEntity> getBrands(Context context) {
        try {
            return c.a(context,BaseApplication.instance.getDbConfig()).d(BrandsEntity.class).g();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }
}
