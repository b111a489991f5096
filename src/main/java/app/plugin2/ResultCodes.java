/*
 * Holds three fixed groups of integer result codes as public static arrays.
 */
package app.plugin2;

public class ResultCodes {
    public static final Integer[] singleCode = {120};
    public static final Integer[] mainCodes = {220, 270, 234, 221, 271, 273, 121};
    public static final Integer[] errorCodes = {-3102, -3103, -3104, -3002, -3004, -3005, -203};
}
