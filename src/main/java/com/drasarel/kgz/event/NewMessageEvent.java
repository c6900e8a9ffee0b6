/*
 * Empty EventBus marker that FragBroadcast posts on each resume after clearing the new-message
 * flag.
 */
package com.drasarel.kgz.event;

public class NewMessageEvent {
}
