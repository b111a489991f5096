/*
 * An empty final class that declares no fields, methods or constructors.
 */
package gaming.welfare.view;

public final class WelfareConstants {}
