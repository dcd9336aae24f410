// Stand-in for the host framework's context handed to a module's onInit.
package g.base;

public class ModuleContext {
}
