package com.drasarel.kgz.entity;

/**
 * 工作经验(字典表 Experience: key/value)
 */
public class Experience extends KeyValue {
}
