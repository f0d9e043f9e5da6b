/*
 * Data-less event object; its one package-private int starts at zero.
 */
package com.galrotix.Event;

public class LogoutEvent {
    int nEvent = 0;
}
