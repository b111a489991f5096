/*
 * Declares no fields, constructors or methods; it carries no behavior of its own.
 */
package plugin.upgrade;

public class UpdateHelper {

}
