/*
 * Marks a drawer entry as either a room header or a device row.
 */
package net.lorronix.android.irplus;

enum ItemType {
    ROOM,
    DEVICE
}
