package com.drasarel.kgz.entity;

/**
 * 岗位性质(字典表 Attribute: key/value)
 */
public class Attribute extends KeyValue {
}
