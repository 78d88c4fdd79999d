/*
 * Abstract holder for a static setUp hook whose body is empty.
 */
package com.zenrania.sdk.activity;

public abstract class NotificationSetup {

    public static void setUp() { }
}
