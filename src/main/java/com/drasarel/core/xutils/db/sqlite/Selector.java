/*
 * Builds a SELECT over the table named after the entity class, with an optional condition held in
 * one WhereBuilder. where() replaces the condition, while and() and or() extend it in place.
 * toString() and getBindArgs() give the SQL text and the values for its placeholders in matching
 * order.
 */
package com.drasarel.core.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * <p class="detail">
 * 功能:查询语句,表名为实体类的简单类名。各方法修改本对象并返回它
 * </p>
 * Selector.from(Position.class).where("level", "=", "0").or(WhereBuilder.b("ID", "=", id))
 */
public class Selector {
    private final Class<?> mEntityType;
    private WhereBuilder mWhere;

    private Selector(Class<?> entityType) {
        mEntityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        // The builder is kept as given, so later and() or or() calls here also change the caller's
        // object.
        mWhere = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        mWhere = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (mWhere == null) {
            mWhere = WhereBuilder.b(columnName, op, value);
        } else {
            mWhere.and(columnName, op, value);
        }
        return this;
    }

    /**
     * 追加 OR (whereBuilder)
     */
    public Selector or(WhereBuilder whereBuilder) {
        if (mWhere == null) {
            mWhere = whereBuilder;
        } else {
            // Example: where("level","=","0").or(b("ID","=",5)) gives "level = ? OR (ID = ?)" with
            // args "0" and "5". Only the added group is parenthesised, so an earlier AND binds
            // before this OR.
            mWhere.append("OR", whereBuilder);
        }
        return this;
    }

    public Class<?> getEntityType() {
        return mEntityType;
    }

    /**
     * 绑定参数,与toString()中的?一一对应
     */
    public String[] getBindArgs() {
        // With no condition the result is an empty array.
        List<String> args = mWhere == null ? new ArrayList<String>() : mWhere.getArgs();
        return args.toArray(new String[args.size()]);
    }

    /**
     * SELECT语句,参数处为?
     */
    @Override
    public String toString() {
        String sql = "SELECT * FROM " + mEntityType.getSimpleName();
        if (mWhere != null && mWhere.toString().length() > 0) {
            sql += " WHERE " + mWhere;
        }
        return sql;
    }
}
