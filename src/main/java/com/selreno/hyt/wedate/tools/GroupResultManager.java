/*
 * Holds one process-wide list of GroupResultBean entries built from a JSON object whose keys are
 * marks and whose values are group strings, with the "maxNum" key left out. parseGroups appends to
 * the list, so it holds duplicates if called twice without clear in between. hasMark and
 * getGroupByMark scan the list in order and use the first bean whose mark matches.
 */
package com.selreno.hyt.wedate.tools;

import android.text.TextUtils;

import com.selreno.hyt.wedate.bean.GroupResultBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupResultManager
{
    private static GroupResultManager instance;
    private List<GroupResultBean> groups;

    private GroupResultManager()
    {
        groups = new ArrayList<>();
    }

    public static GroupResultManager getInstance()
    {
        if (instance == null)
        {
            synchronized (GroupResultManager.class)
            {
                if (instance == null)
                {
                    instance = new GroupResultManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false for null or empty text or text that is not a JSON object, and true otherwise,
     * even when only "maxNum" is present. For example {"maxNum":5,"a":"g1"} adds one bean, ("a",
     * "g1").
     */
    public boolean parseGroups(String s)
    {
        try
        {
            if (!TextUtils.isEmpty(s))
            {
                JSONObject object = new JSONObject(s);
                Iterator<String> iterator = object.keys();

                while (iterator.hasNext())
                {
                    String key = iterator.next();

                    if (!TextUtils.equals(key, "maxNum"))
                    {
                        // optString turns non-string values into text, so a value of 3 is stored
                        // as "3".
                        GroupResultBean groupResultBean = new GroupResultBean(key, object.optString(key, ""));
                        groups.add(groupResultBean);
                    }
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
     * Returns the live list, so changes made by the caller also change the manager's state.
     */
    public List<GroupResultBean> getGroups()
    {
        return groups;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null mark matches a bean whose mark is
     * null.
     */
    public boolean hasMark(String mark)
    {
        for (int i = 0; i < groups.size(); i++)
        {
            if (TextUtils.equals(groups.get(i).getMark(), mark))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * "" means no match, but a stored group can also be "", so hasMark is needed to tell the two
     * apart.
     */
    public String getGroupByMark(String mark)
    {
        for (int i = 0; i < groups.size(); i++)
        {
            if (TextUtils.equals(groups.get(i).getMark(), mark))
            {
                return groups.get(i).getGroup();
            }
        }

        return "";
    }

    public void clear()
    {
        groups.clear();
    }
}
