/*
 * Reads and writes whole files as text and turns a JSON array into a list of typed objects with
 * Gson. I/O failures are printed and swallowed: readFile then returns "", readFileSimple returns
 * null, and writeFile writes nothing further.
 */
package com.selreno.hyt.wedate.tools;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class FileUtils {
    /**
     * The array is first parsed as a list of JsonObject and then each element is mapped to clazz,
     * because the erased T cannot go into a TypeToken. Every element must be a JSON object. A null
     * json string makes Gson return null, and the loop then throws NullPointerException.
     */
    public static<T> ArrayList<T> fromJsonArray(String json, Class<T> clazz) {
        Type typeOfGson = new TypeToken<ArrayList<JsonObject>>() {}.getType();
        ArrayList<JsonObject> objs = new Gson().fromJson(json, typeOfGson);
        ArrayList<T> results = new ArrayList<>();
        for (JsonObject obj: objs) {
            results.add(new Gson().fromJson(obj, clazz));
        }
        return results;
    }

    public static String readFile(String filepath) {
        try (FileInputStream fis = new FileInputStream(filepath)) {
            // decode once at the end so multi-byte characters are not split between reads
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n = fis.read(buffer);
            // read returns -1 at end of file, and it cannot return 0 with a non-empty buffer, so
            // the loop ends exactly at end of file.
            while (n > 0) {
                bytes.write(buffer, 0, n);
                n = fis.read(buffer);
            }
            return bytes.toString("UTF-8");
        }catch (IOException e){
            e.printStackTrace();
        }
        return "";
    }

    public static void writeFile(String data, String filepath) {
        try (FileOutputStream fos = new FileOutputStream(filepath)) {
            // getBytes() uses the platform default charset, which is UTF-8 on Android and matches
            // how readFile decodes.
            fos.write(data.getBytes());
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    public static String readFileSimple(String filepath)
    {
        FileInputStream fin = null;
        String res = null;

        try {
            fin = new FileInputStream(filepath);
            // available() gives the remaining length of a local file, so the whole file is read
            // with a single read call.
            byte[] bytes = new byte[fin.available()];
            fin.read(bytes);
            fin.close();
            res = new String(bytes, "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                if (fin != null) fin.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return res;
    }
}
