/*
 * Accumulates a condition as SQL text with ? placeholders plus a parallel list of argument
 * strings, always adding one argument per placeholder so the two stay in step. b() starts a
 * builder, and() adds a clause, and append(connector, other) splices another builder in as a
 * parenthesised group.
 */
package com.drasarel.core.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * <p class="detail">
 * 功能:查询条件。值作为?参数绑定;值为null时"="为IS NULL,"!="与"<>"为IS NOT NULL
 * </p>
 * WhereBuilder.b("level", "=", "1").and("ParentID", "=", id)
 */
public class WhereBuilder {
    private final StringBuilder mSql = new StringBuilder();
    private final List<String> mArgs = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        // The first clause takes no connector, so null is passed.
        builder.append(null, columnName, op, value);
        return builder;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        append("AND", columnName, op, value);
        return this;
    }

    /**
     * Copies the other builder's text and arguments as they are now; later changes to other do not
     * reach this builder.
     */
    void append(String connector, WhereBuilder other) {
        if (mSql.length() > 0) {
            mSql.append(' ').append(connector).append(' ');
        }
        mSql.append('(').append(other.mSql).append(')');
        mArgs.addAll(other.mArgs);
    }

    private void append(String connector, String columnName, String op, Object value) {
        if (mSql.length() > 0) {
            mSql.append(' ').append(connector).append(' ');
        }
        mSql.append(columnName);
        // A null value with = or with != / <> becomes IS NULL or IS NOT NULL and adds no argument,
        // because SQL comparisons with NULL never match.
        if (value == null && "=".equals(op)) {
            mSql.append(" IS NULL");
        } else if (value == null && ("!=".equals(op) || "<>".equals(op))) {
            mSql.append(" IS NOT NULL");
        } else {
            mSql.append(' ').append(op).append(" ?");
            if (value instanceof Boolean) {
                // Booleans bind as "1" or "0", and every other value goes through String.valueOf,
                // so 5 binds as "5".
                mArgs.add((Boolean) value ? "1" : "0");
            } else {
                mArgs.add(String.valueOf(value));
            }
        }
    }

    List<String> getArgs() {
        return mArgs;
    }

    /**
     * 条件语句,参数处为?
     */
    @Override
    public String toString() {
        return mSql.toString();
    }
}
