package com.selmelia.andframe.bigapple.utils;

/**
 * Base of the app's dialog helpers; each subclass builds and shows its own dialog.
 */
public class AlertDialogUtils {
}
