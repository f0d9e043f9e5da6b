/*
 * Event type taken by the base screens' EventBus handlers; it carries no data.
 */
package com.galrotix.Event;

public class DefaultEvent {
    int nEvent = 0;
}
