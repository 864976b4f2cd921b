/*
 * Holds the settings that DbHelper.getDb reads to locate, open and version a database, and that
 * DbManager reads for transactions and table creation. Every setter returns the same object, so a
 * configuration is built in one chain and then passed in. Listeners that are not set stay null and
 * mean no callback.
 */
package com.raltedor.orm;

import java.io.File;

/**
 * The database configuration: file name, folder, version, whether multi-row saves run in one
 * transaction, and the create/open/upgrade callbacks. Built with chained setters.
 */
public class DaoConfig {

    private String dbName;
    private File dbDir;
    /**
     * Starts at 1, so a new database without an explicit version is stamped 1 and its upgrade
     * listener is not called.
     */
    private int dbVersion = 1;
    /**
     * On by default: saveOrUpdate on a list writes all its rows in one transaction and rolls them
     * all back if one fails.
     */
    private boolean allowTransaction = true;
    private DbManager.TableCreateListener tableCreateListener;
    private DbManager.DbOpenListener dbOpenListener;
    private DbManager.DbUpgradeListener dbUpgradeListener;

    /** The database file name. */
    public DaoConfig setDbName(String dbName) {
        this.dbName = dbName;
        return this;
    }

    /** The folder of the database file; without one the app's own database folder is used. */
    public DaoConfig setDbDir(File dbDir) {
        this.dbDir = dbDir;
        return this;
    }

    public DaoConfig setTableCreateListener(DbManager.TableCreateListener listener) {
        this.tableCreateListener = listener;
        return this;
    }

    /** Whether a save of several rows runs in one transaction. */
    public DaoConfig setAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DaoConfig setDbVersion(int dbVersion) {
        this.dbVersion = dbVersion;
        return this;
    }

    /**
     * Called each time getDb opens the file, before the version check.
     */
    public DaoConfig setDbOpenListener(DbManager.DbOpenListener listener) {
        this.dbOpenListener = listener;
        return this;
    }

    /**
     * Called on any mismatch between a non-zero stored version and the configured one, including
     * downgrades.
     */
    public DaoConfig setDbUpgradeListener(DbManager.DbUpgradeListener listener) {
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
