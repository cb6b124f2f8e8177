/*
 * Implemented by callers of PermissionUtils.requestPermission to react to the user's answer.
 */
package app.common;

/**
 * Told the outcome of a runtime permission request; BaseActivity calls onRetry once it is granted.
 */
public interface PermissionCallback {
    void onPermissionDenied();

    void onRetry();
}
