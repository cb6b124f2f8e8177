/*
 * Declares an empty abstract class with no fields or methods, so it cannot be instantiated
 * directly.
 */
package net.lorronix.android.irplus;

public abstract class AbstractPlaceholderTwo {
}
