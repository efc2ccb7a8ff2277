/*
 * An interface with no members; implementing it adds nothing.
 */
package com.veltevio.utils;

public interface Constants {
}
