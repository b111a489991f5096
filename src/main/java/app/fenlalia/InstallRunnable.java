/*
 * Runnable that calls install on the given PluginInfo, passing null as its only argument.
 */
package app.fenlalia;

//
// 插件初始化并安装
//
public class InstallRunnable implements Runnable {

    public final PluginInfo plugin;

    public InstallRunnable(PluginInfo plugin){
        this.plugin = plugin;
    }

    @Override
    public void run() {
        plugin.install(null);
    }

}
