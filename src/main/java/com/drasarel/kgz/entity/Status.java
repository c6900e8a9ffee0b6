package com.drasarel.kgz.entity;

/**
 * 求职状态(字典表 Status: key/value)
 */
public class Status extends KeyValue {
}
