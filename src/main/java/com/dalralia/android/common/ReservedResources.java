/*
 * Declares an empty final class with no fields or methods.
 */
package com.dalralia.android.common;

public final class ReservedResources {
}
