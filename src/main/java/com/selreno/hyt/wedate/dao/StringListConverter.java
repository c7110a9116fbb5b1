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
     * Prints the stack trace and returns null when a_2.b throws d_2, so an unreadable stored value
     * loads as a null list, not an empty one.
     */
    public List<String> parseStringList(String json) {
        try {
            return com.a.a.a_2.b(json, String.class);
        } catch (com.a.a.d_2 e) {
            e.printStackTrace();
        }
        return null;
    }

    // Serializes the list to JSON; returns null if serialization fails.
    public String serializeStringList(List<String> list) {
        try {
            return com.a.a.a_2.a(list);
        } catch (com.a.a.d_2 e) {
            e.printStackTrace();
            return null;
        }
    }

}
