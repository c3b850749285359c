/*
 * Builds Gson instances that take field names from AnnotateNaming, a custom naming strategy that
 * Gson asks for each field's JSON name. A ParamName annotation comes first, then the optional
 * exclude list, then the optional name map, and otherwise the Java field name is kept. The
 * no-argument factory does only annotation renaming.
 */
package com.renvivex.mobile.util.gson;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GsonUtils {

    private GsonUtils() {
    }

    public static Gson newInstance() {
        GsonBuilder builder = new GsonBuilder();
        builder.setFieldNamingStrategy(new AnnotateNaming());
        return builder.create();
    }

    /**
     * 创建带注解的Gson对象。
     * 将解析字段为从mNameMappingPara中取出的字段。
     * 不解析excludeList中的字段。
     *
     * @param nameMapingPara 字段映射
     * @param excludeList 排除的字段列表
     * @return Gson对象
     */
    public static Gson newInstance(Map<String, String> nameMapingPara, List<String> excludeList) {
        GsonBuilder builder = new GsonBuilder();
        // Either argument may be null, because the strategy null-checks both and skips that step.
        builder.setFieldNamingStrategy(new AnnotateNaming(nameMapingPara, excludeList));
        return builder.create();
    }

    /**
     * 将原始字段名改写为ParamName注解中指定名称
     */
    private static class AnnotateNaming implements FieldNamingStrategy {
        /**
         * 在解析字段时对除了加ParamName注解以外的字段的重命名
         */
        private Map<String, String> mNameMappingPara;

        /**
         * 不解析字段列表
         */
        private List<String> mExcludeList;

        public AnnotateNaming() {
        }

        public AnnotateNaming(Map<String, String> nameMapingPara, List<String> excludeList) {
            mNameMappingPara = nameMapingPara;
            mExcludeList = excludeList;
        }

        @Override
        public String translateName(Field field) {
            ParamName annotation = field.getAnnotation(ParamName.class);
            if (annotation != null) {
                return annotation.value();
            }

            String identityName = FieldNamingPolicy.IDENTITY.translateName(field);
            if (mExcludeList != null && mExcludeList.contains(identityName)) {
                // Excluded fields get a random UUID prefix, so their JSON name is unlikely to
                // match any incoming key and the plain field name is not used as a key.
                return UUID.randomUUID().toString() + identityName;
            }
            // The lookup uses the unchanged Java name, so the map entry userName to user_name
            // renames field userName to user_name, unless the field also has ParamName.
            if (mNameMappingPara != null && mNameMappingPara.containsKey(identityName)) {
                return mNameMappingPara.get(identityName);
            }
            return identityName;
        }
    }
}
