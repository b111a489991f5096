/*
 * Empty options type, passed to the GamingRuntime and BooleanEvent constructors and ignored by
 * both.
 */
package app.gaming.netstats;

public class RuntimeOptions {
}
