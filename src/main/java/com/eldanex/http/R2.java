/*
 * Declares an empty final class with no members.
 */
package com.eldanex.http;

public final class R2 {
}
