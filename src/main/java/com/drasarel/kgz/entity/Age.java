package com.drasarel.kgz.entity;

/**
 * 年龄(字典表 Age: key/value)
 */
public class Age extends KeyValue {
}
