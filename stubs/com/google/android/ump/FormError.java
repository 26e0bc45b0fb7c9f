// Stand-in for the User Messaging Platform's form error.
package com.google.android.ump;

/**
 * No error code or message.
 */
public class FormError {
}
