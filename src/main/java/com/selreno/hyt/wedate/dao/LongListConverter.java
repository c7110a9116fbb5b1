package com.selreno.hyt.wedate.dao;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * greenDAO converter that stores a List<Long> property as a String column.
 */
public class LongListConverter implements PropertyConverter<List<Long>, String> {
    @Override
    public List<Long> convertToEntityProperty(String databaseValue) {
        return parseLongList(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(List<Long> entityProperty) {
        return serializeLongList(entityProperty);
    }

    /**
     * Prints the stack trace and returns null when the JSON parser throws, so an unreadable stored value
     * loads as a null list, not an empty one.
     */
    public List<Long> parseLongList(String json) {
        try {
            return com.alibaba.fastjson.JSON.parseArray(json, Long.class);
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Serializes the list to JSON; returns null if serialization fails.
    public String serializeLongList(List<Long> list) {
        try {
            return com.alibaba.fastjson.JSON.toJSONString(list);
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
