/*
 * Forwards most calls straight to one FinalDb made from the context. The position, range and count
 * calls load the whole table with findAll and index that list in memory. The list calls loop over
 * single-entity calls, and each of those stands alone unless the caller wraps the loop in
 * dbBeginTransaction and dbEndTransaction. Both transaction calls act on the same SQLiteDatabase
 * that dbGet returns.
 */
package com.pelvario.dingguang.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.FinalDb;

import java.util.ArrayList;
import java.util.List;

/**
 * DB_Base over afinal's FinalDb.
 */
public class DB_Inst implements DB_Base {

    private FinalDb db;

    private DB_Inst(FinalDb db) {
        this.db = db;
    }

    /**
     * This is the only way to build an instance, and each call wraps whatever FinalDb.create
     * returns for the given context.
     */
    public static DB_Inst create(Context context) {
        return new DB_Inst(FinalDb.create(context));
    }

    @Override
    public void dbSave(Object entity) {
        db.save(entity);
    }

    @Override
    public void dbSaveAll(List<?> entitys) {
        // A null list throws NullPointerException. Without an open transaction, a failure part way
        // through keeps the saves made before it.
        for (Object entity : entitys) {
            db.save(entity);
        }
    }

    @Override
    public void dbDelete(Object entity) {
        db.delete(entity);
    }

    @Override
    public void dbDelete(List<?> entitys) {
        for (Object entity : entitys) {
            db.delete(entity);
        }
    }

    @Override
    public void dbDeleteById(Class<?> clazz, Object id) {
        db.deleteById(clazz, id);
    }

    @Override
    public void dbDeletePosition(Class<?> clazz, int position) {
        // Position i means the i-th row that findAll returns, so it only points at the same row
        // while the table is unchanged. A negative or too-large position deletes nothing.
        List<?> all = db.findAll(clazz);
        if (all != null && position >= 0 && position < all.size()) {
            db.delete(all.get(position));
        }
    }

    @Override
    public void dbDeleteRanges(Class<?> clazz, int offset, int length) {
        // Deletes exactly the rows that dbFindRanges returns for the same arguments, one delete
        // per row.
        List<?> range = dbFindRanges(clazz, offset, length);
        for (Object entity : range) {
            db.delete(entity);
        }
    }

    @Override
    public void dbDeleteAll(Class<?> clazz) {
        db.deleteAll(clazz);
    }

    @Override
    public void dbDeleteByWhere(Class<?> clazz, String strWhere) {
        db.deleteByWhere(clazz, strWhere);
    }

    @Override
    public <T> T dbFindById(Object id, Class<T> clazz) {
        return db.findById(id, clazz);
    }

    @Override
    public <T> List<T> dbFindAll(Class<T> clazz) {
        return db.findAll(clazz);
    }

    @Override
    public <T> List<T> dbFindAll(Class<T> clazz, String orderBy, boolean ASC) {
        // The direction word is appended to orderBy, so "time" with false gives "time DESC".
        return db.findAll(clazz, orderBy + (ASC ? " ASC" : " DESC"));
    }

    @Override
    public <T> List<T> dbFindRanges(Class<T> clazz, int offset, int length) {
        List<T> all = db.findAll(clazz);
        List<T> range = new ArrayList<T>();
        if (all == null) {
            return range;
        }
        // The range is clipped to the table. With 10 rows, offset 8 and length 5 give start 8 and
        // end 10, so rows 8 and 9. Offset -2 with length 5 gives rows 0 to 2, because length still
        // counts from the negative offset.
        int start = Math.max(offset, 0);
        int end = Math.min(offset + length, all.size());
        for (int i = start; i < end; i++) {
            range.add(all.get(i));
        }
        return range;
    }

    @Override
    public <T> T dbFindPosition(Class<T> clazz, int position) {
        List<T> all = db.findAll(clazz);
        if (all != null && position >= 0 && position < all.size()) {
            return all.get(position);
        }
        return null;
    }

    @Override
    public <T> List<T> dbFindAllByWhere(Class<T> clazz, String strWhere) {
        return db.findAllByWhere(clazz, strWhere);
    }

    @Override
    public <T> List<T> dbFindAllByWhere(Class<T> clazz, String strWhere, String orderBy, boolean ASC) {
        return db.findAllByWhere(clazz, strWhere, orderBy + (ASC ? " ASC" : " DESC"));
    }

    @Override
    public <T> List<T> dbFindAllBySql(Class<T> clazz, String strSQL) {
        return db.findAllBySql(clazz, strSQL);
    }

    @Override
    public void dbUpdate(Object entity) {
        db.update(entity);
    }

    @Override
    public void dbUpdate(List<?> entitys) {
        for (Object entity : entitys) {
            db.update(entity);
        }
    }

    @Override
    public void dbUpdate(Object entity, String strWhere) {
        db.update(entity, strWhere);
    }

    @Override
    public <T> long dbCount(Class<T> clazz) {
        // Counts by loading every row instead of running a COUNT query, so the cost grows with the
        // size of the table.
        List<T> all = db.findAll(clazz);
        return all == null ? 0 : all.size();
    }

    @Override
    public void dbBeginTransaction() {
        db.getDb().beginTransaction();
    }

    @Override
    public void dbEndTransaction() {
        SQLiteDatabase sqlite = db.getDb();
        // Always marks the transaction successful before ending it, so everything done since
        // dbBeginTransaction is committed. A call made with no open transaction does nothing.
        if (sqlite.inTransaction()) {
            sqlite.setTransactionSuccessful();
            sqlite.endTransaction();
        }
    }

    @Override
    public SQLiteDatabase dbGet() {
        return db.getDb();
    }
}
