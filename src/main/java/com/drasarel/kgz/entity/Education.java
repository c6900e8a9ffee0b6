package com.drasarel.kgz.entity;

/**
 * 学历(字典表 Education: key/value)
 */
public class Education extends KeyValue {
}
