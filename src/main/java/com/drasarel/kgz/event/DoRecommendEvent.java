/*
 * Empty EventBus marker; FragContact receives it and runs its recommendation step.
 */
package com.drasarel.kgz.event;

public class DoRecommendEvent {
}
