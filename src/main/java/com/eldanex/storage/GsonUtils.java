/*
 * Wraps one shared Gson instance, built with HTML escaping off and dates as yyyy-MM-dd HH:mm:ss,
 * for converting JSON to objects and back. fromJson and toJSONString check that gson is non-null,
 * while parse and parseArray use it directly. parseArray builds a List type at runtime through
 * ListParameterizedType, so the element type is not lost to erasure.
 */
package com.eldanex.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GsonUtils {

    public static Gson gson = null;
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String TAG = "GsonUtils";

    static {
        if (gson == null) {
            gson = new GsonBuilder()
                    // 禁止转义html标签
                    .disableHtmlEscaping()
                    // 格式化时间
                    .setDateFormat(DEFAULT_DATE_FORMAT)
                    // 创建
                    .create();
        }
    }


    public static <T> T fromJson(String json, Class<T> classOfT) {
        T bean = null;

        if (gson != null) {
            // Gson returns null for null or empty JSON input, so callers must handle a null bean.
            bean = gson.fromJson(json, classOfT);
        }

        return bean;
    }


    public static <T> T fromJson(String json, Type typeOfT) {
        T bean = null;

        if (gson != null) {
            bean = gson.fromJson(json, typeOfT);
        }

        return bean;
    }

    public static Object parse(String text){
        // Untyped parsing gives Gson's default shapes: objects become maps, arrays become lists
        // and numbers become doubles.
        return gson.fromJson(text, Object.class);
    }


    public static <T> List<T> parseArray(String text, Class<T> classOfT){
        Type type = new ListParameterizedType(classOfT);
        // Gson creates an ArrayList because getRawType returns it. For example, a JSON array of
        // two objects with User.class gives an ArrayList of two User objects.
        List<T> list = gson.fromJson(text, type);
        // A null result, for example from null or empty text, is replaced by an empty list, so
        // callers always get a list.
        if (list == null){
            list = new ArrayList<T>();
        }
        return list;
    }

    public static <T> T parseObject(String text, Class<T> classOfT){
        return fromJson(text, classOfT);
    }

    public static <T> T parseObject(String text, Type typeOfT){
        return fromJson(text, typeOfT);
    }

    public static String toJSONString(Object object){
        String json = null;
        if (gson != null){
            json = gson.toJson(object);
        }

        return json;
    }

    public static class ListParameterizedType implements ParameterizedType {

        public Type elementType;

        public ListParameterizedType(Type elementType) {
            this.elementType = elementType;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{elementType};
        }

        @Override
        public Type getOwnerType() {
            // A null owner marks a top-level type, which matches java.util.ArrayList.
            return null;
        }

        @Override
        public Type getRawType() {
            return ArrayList.class;
        }

    }
}
