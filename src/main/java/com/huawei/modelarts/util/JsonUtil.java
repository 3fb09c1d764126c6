package com.huawei.modelarts.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.json.JsonSanitizer;

import java.io.IOException;

/**
 * JsonUtil
 *
 */

public class JsonUtil {

    /**
     * 读取Json格式的String，转换成Json的格式
     *
     * @param mapper The ObjectMapper instance
     * @param message Json formatted String
     * @return JsonNode
     * @throws IOException - if a low-level I/O problem (unexpected end-of-input, network error) occurs (passed through as-is without additional wrapping -- note that this is one case where
     * {@link com.fasterxml.jackson.databind.DeserializationFeature#WRAP_EXCEPTIONS} does NOT result in wrapping of exception even if enabled)
     * @throws com.fasterxml.jackson.core.JsonParseException - if the input JSON structure does not match structure expected for result type (or has other mismatch issues)
     */
    public static JsonNode readTree(ObjectMapper mapper, String message) throws IOException {
        // A null mapper is replaced by a fresh default ObjectMapper on every call, so custom
        // mapper settings apply only when a mapper is passed.
        if (mapper == null) {
            mapper = new ObjectMapper();
        }
        // JsonSanitizer turns JSON-like text into well-formed JSON before Jackson parses it.
        return mapper.readTree(JsonSanitizer.sanitize(message));
    }

    /**
     * 读取 Json格式的String，然后转换成根据传入的valueType 参数，返回传入的Json的字段。
     *
     * @param mapper The ObjectMapper instance.
     * @param message Json formatted String.
     * @param valueType JavaBean class need to return.
     * @param <T> The JavaBean.
     * @return The JavaBean object from the valueType parameter.
     * @throws IOException - if a low-level I/O problem (missing input, network error) occurs.
     * @throws com.fasterxml.jackson.core.JsonParseException - if underlying input contains invalid content of type defined by {@link com.fasterxml.jackson.core.FormatFeature#getFormatName() } (JSON for JSON
     * parser).
     * @throws com.fasterxml.jackson.databind.JsonMappingException - if the input JSON structure does not match structure expected for result type (or has other mismatch issues)
     */
    public static <T> T readValue(ObjectMapper mapper, String message, Class<T> valueType) throws IOException {
        if (mapper == null) {
            mapper = new ObjectMapper();
        }
        // This uses the same sanitizing step as readTree, so both methods accept the same input.
        return mapper.readValue(JsonSanitizer.sanitize(message), valueType);
    }

}
