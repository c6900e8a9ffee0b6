package com.drasarel.kgz.entity;

/**
 * 婚姻状况(字典表 Marriage: key/value)
 */
public class Marriage extends KeyValue {
}
