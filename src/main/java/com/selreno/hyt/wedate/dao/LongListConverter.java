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
     * Prints the stack trace and returns null when a_2.b throws d_2, so an unreadable stored value
     * loads as a null list, not an empty one.
     */
    public List<Long> parseLongList(String json) {
        try {
            return com.a.a.a_2.b(json, Long.class);
        } catch (com.a.a.d_2 e) {
            e.printStackTrace();
        }
        return null;
    }

    // Serializes the list to JSON; returns null if serialization fails.
    public String serializeLongList(List<Long> list) {
        try {
            return com.a.a.a_2.a(list);
        } catch (com.a.a.d_2 e) {
            e.printStackTrace();
            return null;
        }
    }

}
