/*
 * Five constants, V to E, whose ordinals 0 to 4 follow declaration order.
 */
package app.log.level;

public enum LogLevel {
    V,
    D,
    I,
    W,
    E
}
