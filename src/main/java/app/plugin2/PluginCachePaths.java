/*
 * Defines constant relative cache directory names. Each one is built by StringUtils2 from
 * "wl_plugin", the platform file separator and a subfolder name. As interface fields, they are
 * implicitly static and final.
 */
package app.plugin2;

import app.util.StringUtils2;

import java.io.File;

public interface PluginCachePaths {


    public String REMOTE_PLUGIN_CACHE = StringUtils2.appendAndBuild(StringUtils2.newBuilder("wl_plugin"), File.separator, "remotePlugin_cache");

    public String DOWNLOAD_CACHE = StringUtils2.appendAndBuild(StringUtils2.newBuilder("wl_plugin"), File.separator, "download_cache");

    public String PATCH_CACHE = StringUtils2.appendAndBuild(StringUtils2.newBuilder("wl_plugin"), File.separator, "patch_cache");

    public String WHOLE_CACHE = StringUtils2.appendAndBuild(StringUtils2.newBuilder("wl_plugin"), File.separator, "whole_cache");

}
