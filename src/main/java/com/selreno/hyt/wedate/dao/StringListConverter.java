package com.selreno.hyt.wedate.dao;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * greenDAO converter that stores a List<String> property as a String column.
 */
public class StringListConverter implements PropertyConverter<List<String>, String> {
    @Override
    public List<String> convertToEntityProperty(String databaseValue) {
        return parseStringList(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        return serializeStringList(entityProperty);
    }

    /**
     * Prints the stack trace and returns null when the JSON parser throws, so an unreadable stored value
     * loads as a null list, not an empty one.
     */
    public List<String> parseStringList(String json) {
        try {
            return com.alibaba.fastjson.JSON.parseArray(json, String.class);
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Serializes the list to JSON; returns null if serialization fails.
    public String serializeStringList(List<String> list) {
        try {
            return com.alibaba.fastjson.JSON.toJSONString(list);
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
