/*
 * Declares an empty final class with no members of its own.
 */
package com.dalralia.android.ciscolib;

public final class ResourceStubs
{
}
