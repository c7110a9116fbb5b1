package com.selreno.hyt.wedate.tools;

import java.util.HashMap;

/**
 * Singleton memory of the QR code text decoded from a picture, keyed by the picture's path, so a
 * picture is decoded once per run.
 */
public class QrCodeCache
{
    private static QrCodeCache instance;
    private final HashMap<String, String> results = new HashMap<>();

    private QrCodeCache()
    {
    }

    public static QrCodeCache getInstance()
    {
        if (instance == null)
        {
            synchronized (QrCodeCache.class)
            {
                if (instance == null)
                {
                    instance = new QrCodeCache();
                }
            }
        }

        return instance;
    }

    public synchronized String get(String path)
    {
        return results.get(path);
    }

    public synchronized void put(String path, String text)
    {
        results.put(path, text);
    }
}
