/*
 * Marks a method as the checked-change handler for each listed compound button id; it is retained
 * at runtime so reflection can find it.
 */
package com.drasarel.core.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 绑定事件 CompoundButton.OnCheckedChangeListener:value为控件id
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnCompoundButtonCheckedChange {
    int[] value();
}
