/*
 * Empty checked throwable; it extends Throwable directly, so catch (Exception) misses it.
 */
package com.quanero.android.common.data.rest.api2;

public class IdentityException extends Throwable {
}
