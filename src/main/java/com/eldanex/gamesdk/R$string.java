/*
 * Integer identifiers for string resources, most named for plugin install or verification
 * failures. Only wl_plugin_install_ing is a compile-time constant that callers inline. The others
 * are assigned in the static block, so they are read from this class at run time.
 */
package com.eldanex.gamesdk;

public final class R$string {
    public static final int agile_plugin_host_resource;
    public static final int app_name;
    public static final int wl_plugin_install_fail;
    /**
     * Initialized inline, unlike its neighbors. Its value falls between wl_plugin_install_fail
     * (2131624828) and wlplugin_access_oldpluginfile_fail (2131624830).
     */
    public static final int wl_plugin_install_ing = 2131624829;
    public static final int wlplugin_access_oldpluginfile_fail;
    public static final int wlplugin_access_patchfile_fail;
    public static final int wlplugin_available_space_not_enough;
    public static final int wlplugin_is_not_wlcg_plugin;
    public static final int wlplugin_md5_not_match;
    public static final int wlplugin_patchfile_md5_nor_match;
    public static final int wlplugin_plugin_name_not_match;
    public static final int wlplugin_plugin_version_not_match;
    public static final int wlplugin_plugin_version_not_match2;
    public static final int wlplugin_pluginfile_not_accessable;
    public static final int wlplugin_prepare_plugin_fail;
    public static final int wlplugin_set_plugin_version_fail;
    public static final int wlplugin_update_type_not_conformance;
    public static final int wlplugin_version_is_null;

    static {
        // These assignments run once, at class initialization. The identifiers from 2131624828 to
        // 2131624843 are consecutive, with 2131624829 set inline above.
        agile_plugin_host_resource = 2131623975;
        app_name = 2131623983;
        wl_plugin_install_fail = 2131624828;
        wlplugin_access_oldpluginfile_fail = 2131624830;
        wlplugin_access_patchfile_fail = 2131624831;
        wlplugin_available_space_not_enough = 2131624832;
        wlplugin_is_not_wlcg_plugin = 2131624833;
        wlplugin_md5_not_match = 2131624834;
        wlplugin_patchfile_md5_nor_match = 2131624835;
        wlplugin_plugin_name_not_match = 2131624836;
        wlplugin_plugin_version_not_match = 2131624837;
        wlplugin_plugin_version_not_match2 = 2131624838;
        wlplugin_pluginfile_not_accessable = 2131624839;
        wlplugin_prepare_plugin_fail = 2131624840;
        wlplugin_set_plugin_version_fail = 2131624841;
        wlplugin_update_type_not_conformance = 2131624842;
        wlplugin_version_is_null = 2131624843;
    }
}
