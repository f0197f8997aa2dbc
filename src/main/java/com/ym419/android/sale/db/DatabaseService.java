/*
 * Opens or creates an SQLite file at a given path, runs the configured create statements and
 * stamps the schema version. Subclasses use the handle in the protected database field after open
 * has run.
 */
package com.ym419.android.sale.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Opens a database file at a given path and creates its tables.
 */
public class DatabaseService {

    protected SQLiteDatabase database;

    private final int version;
    private final List<String> createStatements;

    /**
     * The file is located by the path given to open, not by name.
     */
    public DatabaseService(Context context, String name, int version, List<String> createStatements) {
        this.version = version;
        this.createStatements = createStatements;
    }

    /**
     * Opens the file at path, creating it if absent, and runs every create statement on it.
     */
    public void open(String path) {
        database = SQLiteDatabase.openOrCreateDatabase(path, null);
        for (String statement : createStatements) {
            // Every statement runs on every open, so each must succeed on an existing schema, for
            // example CREATE TABLE IF NOT EXISTS; otherwise a second open throws.
            database.execSQL(statement);
        }
        database.setVersion(version);
    }
}
