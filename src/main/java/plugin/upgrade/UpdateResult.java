/*
 * Parsed update-check reply. upgrade stays null unless an upgrade was offered, and code and error
 * are filled only for failed replies or parse errors.
 */
package plugin.upgrade;

public class UpdateResult {
    public boolean success = false;
    public int code = 0;
    public String error = "";

    public static class UpgradeInfo {
        public long version;
        //升级信息类型，1 - 回滚到上一个插件版本/2 - 重置当前插件到初始版本/其他 - 升级
        public int upgradeType;
        public String downloadUrl;
        public String downloadMd5;
        public int size;
        public String releaseNote;
        public String extend;
        public boolean forceUpdate;
    }
    public UpgradeInfo upgrade;
}
