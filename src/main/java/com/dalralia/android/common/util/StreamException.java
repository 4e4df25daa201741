/*
 * IOException subtype with no message or members of its own.
 */
package com.dalralia.android.common.util;

import java.io.IOException;

public class StreamException extends IOException
{

}
