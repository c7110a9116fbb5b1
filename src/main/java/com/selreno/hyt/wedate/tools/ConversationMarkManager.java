/*
 * Keeps one process-wide map of conversation marks, keyed "g<id>" for a group and "u<id>" for a
 * single user, plus an optional "t" entry that acts as a temporary flag. parseKeys fills the map
 * from JSON text, addKey, removeKey, containsKey and setTempFlag change or query it by id, and
 * toJsonString turns it back into JSON text. parseKey reverses the key format into a
 * ConversationKey. Only instance creation is synchronized, so callers on several threads have to
 * order their calls to the map themselves.
 */
package com.selreno.hyt.wedate.tools;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationMarkManager
{
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ConversationMarkManager instance;
    /**
     * addKey stores 1 and setTempFlag stores 2, but parseKeys stores whatever int the JSON holds.
     */
    private HashMap<String, Integer> keyMap;

    private ConversationMarkManager()
    {
        keyMap = new HashMap<>();
    }

    public static ConversationMarkManager getInstance()
    {
        if (instance == null)
        {
            synchronized (ConversationMarkManager.class)
            {
                if (instance == null)
                {
                    instance = new ConversationMarkManager();
                }
            }
        }

        return instance;
    }

    /**
     * Merges into the existing map instead of replacing it: keys already present are overwritten
     * and all other entries stay. Null or empty text and text that is not a JSON object return
     * false and leave the map unchanged; for example {"g12":1,"t":2} adds both entries and returns
     * true.
     */
    public boolean parseKeys(String keys)
    {
        try
        {
            if (!TextUtils.isEmpty(keys))
            {
                JSONObject json = new JSONObject(keys);
                Iterator<String> iterator = json.keys();

                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    // optInt falls back to 1 when a value cannot be read as a number.
                    keyMap.put(key, json.optInt(key, 1));
                }

                return true;
            }
            else
            {
                return false;
            }
        }
        catch (JSONException e)
        {
            return false;
        }
    }

    /**
     * Gives callers a separate map to read or change without touching the shared one.
     */
    public HashMap<String, Integer> copyKeys()
    {
        return new HashMap<>(keyMap);
    }

    /**
     * Returns "{}" when the map is empty or when JSON.toJSON yields null or empty text.
     */
    public String toJsonString()
    {
        if (keyMap.isEmpty())
        {
            return "{}";
        }
        else
        {
            // fastjson turns the map into a JSON object whose text looks like {"g12":1,"u34":1}.
            Object json = JSON.toJSON(keyMap);

            if (json == null)
            {
                return "{}";
            }
            else
            {
                String res = json.toString();

                if (TextUtils.isEmpty(res))
                {
                    return "{}";
                }
                else
                {
                    return res;
                }
            }
        }
    }

    public void removeKey(boolean isGroup, long id)
    {
        // Group 12 becomes "g12" and user 34 becomes "u34". Locale.US keeps the digits ASCII on
        // any device. addKey, containsKey and parseKey use the same format, so all four must
        // change together.
        String key = isGroup ? String.format(Locale.US, "g%d", id) :
                String.format(Locale.US, "u%d", id);
        keyMap.remove(key);
    }

    public void addKey(boolean isGroup, long id)
    {
        String key = isGroup ? String.format(Locale.US, "g%d", id) :
                String.format(Locale.US, "u%d", id);
        keyMap.put(key, 1);
    }

    public void setTempFlag(boolean temp)
    {
        // Removing first means false clears the flag and true leaves exactly one "t" entry, with
        // value 2.
        keyMap.remove("t");

        if (temp)
        {
            keyMap.put("t", 2);
        }
    }

    public boolean hasTempFlag()
    {
        return keyMap.containsKey("t");
    }

    public boolean containsKey(boolean isGroup, long id)
    {
        String key = isGroup ? String.format(Locale.US, "g%d", id) :
                String.format(Locale.US, "u%d", id);
        return keyMap.containsKey(key);
    }

    /**
     * A first character of 'g' means a group and any other character means a user; the rest is
     * parsed as the id. "g12" gives (true, 12), "x5" gives (false, 5), and "t" gives null because
     * the empty remainder fails Long.parseLong.
     */
    public ConversationKey parseKey(String key)
    {
        if (TextUtils.isEmpty(key))
        {
            return null;
        }

        try
        {
            long id = Long.parseLong(key.substring(1));
            return new ConversationKey(key.charAt(0) == 'g', id);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Being a non-static inner class, each instance keeps a reference to the manager that created
     * it.
     */
    public class ConversationKey
    {
        boolean isGroup;
        long targetId;

        ConversationKey(boolean isGroup, long targetId)
        {
            this.isGroup = isGroup;
            this.targetId = targetId;
        }

        public boolean isGroup()
        {
            return isGroup;
        }

        public long getTargetId()
        {
            return targetId;
        }
    }
}
