/*
 * Records the name, version name and version codes for a game plugin and for a second plugin kept
 * in the fenlaLia fields. It also holds container, SDK and library version names and a flag for
 * loading a remote plugin. Every value sits in a public field with a matching getter and setter,
 * with no checks or links between fields. String getters turn null into an empty string, and int
 * and boolean fields read as 0 or false until set.
 */
package com.eldanex.gamesdk.entity;

public class PluginConfig {
    //游戏插件名
    public String gamePluginName;
    //游戏插件版本名
    public String gamePluginVerName;
    //游戏插件版本号
    public int gamePluginVerCode;
    //游戏插件版本基线版本号
    public int gamePluginBaseVerCode;
    //Crash插件名
    public String fenlaLiaName;
    //Crash插件版本名
    public String fenlaLiaVerName;
    //Crash插件版本号
    public int fenlaLiaVerCode;
    //Crash插件基线版本号
    public int fenlaLiaBaseVerCode;
    //容器插件版本名
    public String containerVerName;
    //容器插件版本号
    public int containerVerCode;
    //是否加载远端插件，默认为false
    public boolean loadRemotePlugin;
    //当前sdk版本名
    public String wlcgsdkVerName;
    //当前库版本名
    public String gameLibraryVerName;

    /**
     * Returns an empty string instead of null, so callers can compare or concatenate without a
     * null check; reading the public field directly can still give null.
     */
    public String getGamePluginName() {
        return gamePluginName == null ? "" : gamePluginName;
    }

    public void setGamePluginName(String gamePluginName) {
        this.gamePluginName = gamePluginName;
    }

    public String getGamePluginVerName() {
        return gamePluginVerName == null ? "" : gamePluginVerName;
    }

    public void setGamePluginVerName(String gamePluginVerName) {
        this.gamePluginVerName = gamePluginVerName;
    }

    /**
     * A code that was never set reads as 0, the int default, so 0 can't be told apart from a
     * missing value here.
     */
    public int getGamePluginVerCode() {
        return gamePluginVerCode;
    }

    public void setGamePluginVerCode(int gamePluginVerCode) {
        this.gamePluginVerCode = gamePluginVerCode;
    }

    public int getGamePluginBaseVerCode() {
        return gamePluginBaseVerCode;
    }

    public void setGamePluginBaseVerCode(int gamePluginBaseVerCode) {
        this.gamePluginBaseVerCode = gamePluginBaseVerCode;
    }

    /**
     * Follows the same null-to-empty rule as the other string getters; the setter stores whatever
     * it is given, including null.
     */
    public String getFenlaLiaName() {
        return fenlaLiaName == null ? "" : fenlaLiaName;
    }

    public void setFenlaLiaName(String fenlaLiaName) {
        this.fenlaLiaName = fenlaLiaName;
    }

    public String getFenlaLiaVerName() {
        return fenlaLiaVerName == null ? "" : fenlaLiaVerName;
    }

    public void setFenlaLiaVerName(String fenlaLiaVerName) {
        this.fenlaLiaVerName = fenlaLiaVerName;
    }

    public int getFenlaLiaVerCode() {
        return fenlaLiaVerCode;
    }

    public void setFenlaLiaVerCode(int fenlaLiaVerCode) {
        this.fenlaLiaVerCode = fenlaLiaVerCode;
    }

    public int getFenlaLiaBaseVerCode() {
        return fenlaLiaBaseVerCode;
    }

    public void setFenlaLiaBaseVerCode(int fenlaLiaBaseVerCode) {
        this.fenlaLiaBaseVerCode = fenlaLiaBaseVerCode;
    }

    public String getContainerVerName() {
        return containerVerName == null ? "" : containerVerName;
    }

    public void setContainerVerName(String containerVerName) {
        this.containerVerName = containerVerName;
    }

    public int getContainerVerCode() {
        return containerVerCode;
    }

    public void setContainerVerCode(int containerVerCode) {
        this.containerVerCode = containerVerCode;
    }

    /**
     * Stays false unless setLoadRemotePlugin(true) or a direct field write has changed it.
     */
    public boolean isLoadRemotePlugin() {
        return loadRemotePlugin;
    }

    public void setLoadRemotePlugin(boolean loadRemotePlugin) {
        this.loadRemotePlugin = loadRemotePlugin;
    }

    public String getWlcgsdkVerName() {
        return wlcgsdkVerName == null ? "" : wlcgsdkVerName;
    }

    public void setWlcgsdkVerName(String wlcgsdkVerName) {
        this.wlcgsdkVerName = wlcgsdkVerName;
    }

    /**
     * Returns an empty string, not null, when no library version name was set.
     */
    public String getGameLibraryVerName() {
        return gameLibraryVerName == null ? "" : gameLibraryVerName;
    }

    public void setGameLibraryVerName(String gameLibraryVerName) {
        this.gameLibraryVerName = gameLibraryVerName;
    }

}
