package com.raltedor.orm.b;

import com.raltedor.orm.DbManager;

import java.io.File;

/**
 * The database configuration: file name, folder, version, whether multi-row saves run in one
 * transaction, and the create/open/upgrade callbacks. Built with chained setters.
 */
public class a {

    private String dbName;
    private File dbDir;
    private int dbVersion = 1;
    private boolean allowTransaction = true;
    private DbManager.TableCreateListener tableCreateListener;
    private DbManager.DbOpenListener dbOpenListener;
    private DbManager.DbUpgradeListener dbUpgradeListener;

    /** The database file name. */
    public a a(String dbName) {
        this.dbName = dbName;
        return this;
    }

    /** The folder of the database file; without one the app's own database folder is used. */
    public a a(File dbDir) {
        this.dbDir = dbDir;
        return this;
    }

    public a a(DbManager.TableCreateListener listener) {
        this.tableCreateListener = listener;
        return this;
    }

    /** Whether a save of several rows runs in one transaction. */
    public a a(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public a a(int dbVersion) {
        this.dbVersion = dbVersion;
        return this;
    }

    public a a(DbManager.DbOpenListener listener) {
        this.dbOpenListener = listener;
        return this;
    }

    public a a(DbManager.DbUpgradeListener listener) {
        this.dbUpgradeListener = listener;
        return this;
    }

    public String getDbName() {
        return dbName;
    }

    public File getDbDir() {
        return dbDir;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    public boolean isAllowTransaction() {
        return allowTransaction;
    }

    public DbManager.TableCreateListener getTableCreateListener() {
        return tableCreateListener;
    }

    public DbManager.DbOpenListener getDbOpenListener() {
        return dbOpenListener;
    }

    public DbManager.DbUpgradeListener getDbUpgradeListener() {
        return dbUpgradeListener;
    }
}
