/*
 * SDK channel names with descriptions, and a lookup that maps a name string back to its constant.
 */
package com.eldanex.bridge.entity;

import android.text.TextUtils;

public enum SDKChannelEnum {
    _null("", "编译出错"),

    ARM("ARM", "ARM主线sdk"),

    Kwai("Kwai", "快手sdk"),

    Huanta("Huanta", "幻塔sdk")
    ;
    public  String  name;
    public  String desc;

    @Override
    public String toString() {
        return "SDKTypeEnum{" +
                "name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }

    SDKChannelEnum(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    /**
     * Linear search with case-sensitive TextUtils.equals; null or an unknown name such as "arm"
     * returns _null instead of throwing.
     */
    public static SDKChannelEnum create(String name){
       for (SDKChannelEnum renderTypeEnum : values()){
           if(TextUtils.equals(name,renderTypeEnum.name)){
              return renderTypeEnum;
           }
       }
       return _null;
    }
}
