/*
 * Empty abstract class that declares no members of its own.
 */
package com.zenrania.sdk.activity;

public abstract class ActivityLauncher {
}
