/*
 * An empty abstract class that declares no members and has no behavior.
 */
package net.lorronix.android.irplus;

public abstract class AbstractBase {
}
