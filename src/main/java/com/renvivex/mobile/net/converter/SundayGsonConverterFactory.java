/*
 * Retrofit converter factory that parses every response body into a Gson JsonObject, whatever
 * response type was requested.
 */
package com.renvivex.mobile.net.converter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

//自定义converter，处理解析

public class SundayGsonConverterFactory extends Converter.Factory {

    /**
     * Type and annotations are ignored, so any service method using this factory must declare
     * JsonObject as its response type.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {

        return new Converter<ResponseBody, JsonObject>() {

            @Override
            public JsonObject convert(ResponseBody value) throws IOException {
                String responseStr = value.string();
                JsonParser parser = new JsonParser();
                // A body that is a JSON array or a primitive makes getAsJsonObject throw.
                return parser.parse(responseStr).getAsJsonObject();
            }
        };
    }
}
