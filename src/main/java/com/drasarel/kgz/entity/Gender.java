package com.drasarel.kgz.entity;

/**
 * 性别(字典表 Gender: key/value)
 */
public class Gender extends KeyValue {
}
