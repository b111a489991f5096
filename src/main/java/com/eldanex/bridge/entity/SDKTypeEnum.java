/*
 * Whether the SDK build supports hot updates, with a lookup from a name string to its constant.
 */
package com.eldanex.bridge.entity;

import android.text.TextUtils;

public enum SDKTypeEnum {
    _null("", "编译/配置出错,需要检查"),
    Hotfix("Hotfix", "热更新sdk"),
    NoHotfix("NoHotfix", "非热更新sdk"),
    ;
    /**
     * Differs from name(): for _null this field is empty while name() returns "_null".
     */
    public  String  name;
    public  String desc;

    @Override
    public String toString() {
        return "SDKTypeEnum{" +
                "name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }

    SDKTypeEnum(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    /**
     * Same case-sensitive search as SDKChannelEnum.create; "hotfix" or null return _null.
     */
    public static SDKTypeEnum create(String name){
       for (SDKTypeEnum renderTypeEnum : values()){
           if(TextUtils.equals(name,renderTypeEnum.name)){
              return renderTypeEnum;
           }
       }
       return _null;
    }
}
