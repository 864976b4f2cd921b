/*
 * Reads the whole response body into one UTF-8 string, closes the source, logs the text at debug
 * level, and then parses it with fastjson into the Type given at construction.
 */
package com.raltedor.retrofit2.converter;

import com.alibaba.fastjson.JSON;
import retrofit2.Converter;
import com.raltedor.retrofit2.logger.Logger;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

/**
 * 转换Http请求返回的ResponseBody
 */
final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Type type;

    public JsonResponseBodyConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody body) throws IOException {
        BufferedSource bufferedSource = Okio.buffer(body.source());
        String json = bufferedSource.readUtf8();
        // The source is closed as soon as the text has been read; the string is kept in memory for
        // both logging and parsing.
        bufferedSource.close();
        Logger.debug(json);
        return JSON.parseObject(json, type);
    }
}
