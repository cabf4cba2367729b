/*
 * decode parses the text with JSONTokener and recursively copies JSONObject into LinkedHashMap and
 * JSONArray into ArrayList, so callers see only plain collections. encode goes the other way
 * through the JSONObject map constructor.
 */
package com.melvenor.game.common.code.impl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON 与 Java 值的互转：decode 把 JSON 文本变成 Map/List 组成的树（字符串、数字、布尔、null），
 * 不是 JSON 对象或数组时返回 null；encode 把 Map 写成 JSON 文本。第二个参数为调用形式保留，不使用。
 */
public class JsonObjectCoder {

    public Object decode(String json, Object option) {
        try {
            // nextValue reads only the first value. A top-level scalar such as 5 or "x" parses but
            // returns null below, and a syntax error prints its trace and also yields null.
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return toJava(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String encode(Map<String, ?> map, Object option) {
        return new JSONObject(map).toString();
    }

    /**
     * Recurses through nested objects and arrays, so {"a":[1,null]} becomes a map with a → [1,
     * null]. JSONObject.NULL becomes Java null, and other scalars keep the type the tokener gave
     * them. LinkedHashMap keeps the order in which keys() returned the keys.
     */
    private Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
