/*
 * Data-less event object; its only field is a package-private int set to zero.
 */
package com.galrotix.Event;

public class ExitAppEvent {
    int nExit = 0;
}
