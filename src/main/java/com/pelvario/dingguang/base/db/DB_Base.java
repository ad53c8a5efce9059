/*
 * Declares the save, delete, find, update, count and transaction calls that callers use on entity
 * classes. DB_Inst supplies them over FinalDb and turns the position and range calls into reads of
 * the whole table.
 */
package com.pelvario.dingguang.base.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * The local entity store. Positions and ranges count rows in the table's natural order.
 */
public interface DB_Base {

    void dbSave(Object entity);

    void dbSaveAll(List<?> entitys);

    void dbDelete(Object entity);

    void dbDelete(List<?> entitys);

    void dbDeleteById(Class<?> clazz, Object id);

    /**
     * In DB_Inst, a position outside the table deletes nothing and reports nothing.
     */
    void dbDeletePosition(Class<?> clazz, int position);

    void dbDeleteRanges(Class<?> clazz, int offset, int length);

    void dbDeleteAll(Class<?> clazz);

    void dbDeleteByWhere(Class<?> clazz, String strWhere);

    <T> T dbFindById(Object id, Class<T> clazz);

    <T> List<T> dbFindAll(Class<T> clazz);

    <T> List<T> dbFindAll(Class<T> clazz, String orderBy, boolean ASC);

    <T> List<T> dbFindRanges(Class<T> clazz, int offset, int length);

    <T> T dbFindPosition(Class<T> clazz, int position);

    <T> List<T> dbFindAllByWhere(Class<T> clazz, String strWhere);

    <T> List<T> dbFindAllByWhere(Class<T> clazz, String strWhere, String orderBy, boolean ASC);

    <T> List<T> dbFindAllBySql(Class<T> clazz, String strSQL);

    void dbUpdate(Object entity);

    void dbUpdate(List<?> entitys);

    void dbUpdate(Object entity, String strWhere);

    <T> long dbCount(Class<T> clazz);

    /**
     * Pair each call with dbEndTransaction on the same database; DB_Inst's end call always
     * commits.
     */
    void dbBeginTransaction();

    void dbEndTransaction();

    /**
     * Gives the raw SQLite handle for any work the other calls do not cover.
     */
    SQLiteDatabase dbGet();
}
