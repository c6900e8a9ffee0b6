package com.drasarel.kgz.entity;

/**
 * 薪资(字典表 Salary: key/value)
 */
public class Salary extends KeyValue {
}
