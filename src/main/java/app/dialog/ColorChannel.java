/*
 * Picks which number fields updateEditTexts rewrites; ALL rewrites all three.
 */
package app.dialog;

enum ColorChannel {
    ALL,
    RED,
    GREEN,
    BLUE,
}
