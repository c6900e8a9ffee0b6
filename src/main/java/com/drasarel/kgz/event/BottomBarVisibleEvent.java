/*
 * Event carrying a visibility value for the bottom bar, such as View.VISIBLE or View.GONE. It
 * cannot be changed after it is built.
 */
package com.drasarel.kgz.event;

/**
 * 底部栏显示/隐藏 (View.VISIBLE, View.GONE...)
 */
public class BottomBarVisibleEvent {

	private int visible;

	public BottomBarVisibleEvent(int visible) {

		this.visible = visible;
	}

	public int getVisible() {

		return visible;
	}
}
