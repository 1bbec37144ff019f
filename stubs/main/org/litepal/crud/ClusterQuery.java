/*
 * Stand-in for LitePal 1.x's ClusterQuery: the fluent query that DataSupport.where(...) and
 * DataSupport.order(...) start. Conditions and arguments go to SQLite as a clause with ?s and
 * bound values.
 */
package org.litepal.crud;

import android.database.Cursor;

import java.util.List;

public class ClusterQuery {

    String mWhere;
    String[] mArgs;
    String mOrder;
    String mLimit;

    public ClusterQuery order(String column) {
        mOrder = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        mLimit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, mWhere, mArgs, mOrder, mLimit);
    }

    public <T> T findFirst(Class<T> modelClass) {
        // This stub always orders by id and ignores any order() already set; LitePal's own
        // findFirst keeps the query's order and only limits the result to one row.
        List<T> list = DataSupport.query(modelClass, mWhere, mArgs, "id", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T findLast(Class<T> modelClass) {
        List<T> list = DataSupport.query(modelClass, mWhere, mArgs, "id desc", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Sum, max and min of no rows give 0. */
    public <T> T sum(Class<?> modelClass, String columnName, Class<T> columnType) {
        return aggregate(modelClass, "sum(" + columnName + ")", columnType);
    }

    public <T> T max(Class<?> modelClass, String columnName, Class<T> columnType) {
        return aggregate(modelClass, "max(" + columnName + ")", columnType);
    }

    public <T> T min(Class<?> modelClass, String columnName, Class<T> columnType) {
        return aggregate(modelClass, "min(" + columnName + ")", columnType);
    }

    public int count(Class<?> modelClass) {
        return aggregate(modelClass, "count(*)", int.class);
    }

    /** SQLite's avg: numeric strings count as numbers; no rows give 0. */
    public double average(Class<?> modelClass, String columnName) {
        return aggregate(modelClass, "avg(" + columnName + ")", double.class);
    }

    @SuppressWarnings("unchecked")
    private <T> T aggregate(Class<?> modelClass, String function, Class<T> type) {
        String table = DataSupport.table(modelClass);
        Cursor cursor = DataSupport.db().rawQuery("SELECT " + function + " FROM " + table
                + (mWhere == null ? "" : " WHERE " + mWhere), mArgs);
        try {
            cursor.moveToFirst();
            return (T) DataSupport.value(cursor, 0, type);
        } finally {
            cursor.close();
        }
    }
}
