package com.selreno.hyt.wedate.tools.sensitive;

import android.content.Context;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the words of the list res/raw/sensitive_words.txt (one a line) in a text, with a word tree
 * built once from the list.
 */
public class SensitiveWordChecker {
    /** Stop at the shortest listed word that matches. */
    public static final int MIN_MATCH = 1;
    /** Match the longest listed word. */
    public static final int MAX_MATCH = 2;

    private static SensitiveWordChecker instance;

    private final Node root = new Node();

    private static class Node {
        final Map<Character, Node> next = new HashMap<>();
        boolean end;
    }

    private SensitiveWordChecker(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.sensitive_words), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                addWord(line.trim());
            }
        } catch (IOException e) {
            throw new IllegalStateException("sensitive word list", e);
        }
    }

    public static synchronized SensitiveWordChecker getInstance() {
        if (instance == null) {
            instance = new SensitiveWordChecker(APP.Companion.getInstance());
        }
        return instance;
    }

    private void addWord(String word) {
        if (word.isEmpty()) {
            return;
        }
        Node node = root;
        for (char c : word.toCharArray()) {
            Node child = node.next.get(c);
            if (child == null) {
                child = new Node();
                node.next.put(c, child);
            }
            node = child;
        }
        node.end = true;
    }

    /** Whether the text holds a listed word; matchType is MIN_MATCH or MAX_MATCH. */
    public boolean hasSensitiveWord(String text, int matchType) {
        for (int i = 0; i < text.length(); i++) {
            if (matchLength(text, i, matchType) > 0) {
                return true;
            }
        }
        return false;
    }

    /** The length of the listed word starting at begin, 0 if none. */
    private int matchLength(String text, int begin, int matchType) {
        Node node = root;
        int found = 0;
        for (int i = begin; i < text.length(); i++) {
            node = node.next.get(text.charAt(i));
            if (node == null) {
                break;
            }
            if (node.end) {
                found = i - begin + 1;
                if (matchType == MIN_MATCH) {
                    break;
                }
            }
        }
        return found;
    }
}
