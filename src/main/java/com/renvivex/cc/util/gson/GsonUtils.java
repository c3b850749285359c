/*
 * Builds Gson instances whose JSON field names come from AnnotateNaming, which decides each name
 * from a ParamName annotation, an exclusion list or a name mapping. It also converts Gson trees
 * into org.json objects. Each call creates a new Gson, and nothing is cached.
 */
package com.renvivex.cc.util.gson;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtils {

    private GsonUtils() {
    }

    public static Gson newInstance() {
        GsonBuilder lGsonBuilder = new GsonBuilder();
        lGsonBuilder.setFieldNamingStrategy(new AnnotateNaming());
        return lGsonBuilder.create();
    }

    public static Gson newInstance(Map<String, String> pNameMappingPara, List<String> pExcludeList) {

        GsonBuilder lGsonBuilder = new GsonBuilder();
        lGsonBuilder.setFieldNamingStrategy(new AnnotateNaming(pNameMappingPara, pExcludeList));
        return lGsonBuilder.create();

    }

    public static JSONObject toJSONObject(JsonElement gsonObject) {
        try {
            // Round-trips through the JSON text: on a parse failure the trace is printed and null
            // is returned, and a null argument throws NullPointerException.
            return new JSONObject(gsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static class AnnotateNaming implements FieldNamingStrategy {

        private Map<String, String> mNameMappingPara;

        private List<String> mExcludeList;

        public AnnotateNaming() {

        }

        public AnnotateNaming(Map<String, String> pNameMappingPara, List<String> pExcludeList) {
            this.mNameMappingPara = pNameMappingPara;
            this.mExcludeList = pExcludeList;
        }

        @Override
        public String translateName(Field f) {
            String originName = FieldNamingPolicy.IDENTITY.translateName(f);
            ParamName annotation = f.getAnnotation(ParamName.class);
            // The annotation wins over both lists, so a field tagged ParamName("uid") is named uid
            // even if it is excluded or mapped.
            if (annotation != null) return annotation.value();

            // An excluded field gets a random UUID-prefixed name, so no incoming JSON key matches
            // it and its output key is random.
            if (mExcludeList != null && mExcludeList.contains(originName)) {
                return UUID.randomUUID().toString() + originName;
            }

            // Mapping applies only to fields that are neither annotated nor excluded. A key mapped
            // to null yields a null name.
            if (mNameMappingPara != null && mNameMappingPara.containsKey(originName)) {
                return mNameMappingPara.get(originName);
            }
            return originName;
        }
    }
}
