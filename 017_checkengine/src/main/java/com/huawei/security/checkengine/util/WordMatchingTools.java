package com.huawei.security.checkengine.util;

import com.huawei.security.checkengine.bean.TreeNode;
import com.huawei.security.checkengine.bean.WordDictionaryClass;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Word list tools for the prefilter dictionaries ({@code *@prefilter} keys of the rule files): splitting,
 * normalising and matching a value against the trie of a {@link WordDictionaryClass}.
 */
public final class WordMatchingTools {
    private static final String[] NO_WORDS = new String[0];

    private WordMatchingTools() {
    }

    /**
     * Splits a list of words separated by white space or commas.
     *
     * @param whitespaceOrCommaSeparatedWords the list, may be null
     * @return the non-empty words, an empty array for null
     */
    public static String[] split(String whitespaceOrCommaSeparatedWords) {
        if (whitespaceOrCommaSeparatedWords == null || whitespaceOrCommaSeparatedWords.trim().isEmpty()) {
            return NO_WORDS;
        }
        // String.split drops trailing empty strings; e.g. "a, b  c" gives ["a", "b", "c"].
        return whitespaceOrCommaSeparatedWords.trim().split("[\\s,]+");
    }

    /**
     * Trims and lower-cases the words, dropping empty ones and duplicates (first occurrence kept).
     *
     * @param words words, may hold nulls
     * @return the normalised words
     */
    public static String[] trimLowerCaseAndDeduplicate(String[] words) {
        Set<String> result = new LinkedHashSet<>();
        if (words != null) {
            for (String word : words) {
                if (word != null && !word.trim().isEmpty()) {
                    // Locale.ENGLISH makes lower-casing independent of the default locale.
                    // matchesWord lower-cases the value the same way, so dictionary and value
                    // compare alike.
                    result.add(word.trim().toLowerCase(Locale.ENGLISH));
                }
            }
        }
        return result.toArray(NO_WORDS);
    }

    /**
     * Length of the shortest word.
     *
     * @param words words
     * @return the shortest length, 0 when there are no words
     */
    public static int determineMinimumLength(String[] words) {
        if (words == null || words.length == 0) {
            return 0;
        }
        int min = Integer.MAX_VALUE;
        for (String word : words) {
            // A null element throws NullPointerException here, so pass words already cleaned by
            // trimLowerCaseAndDeduplicate.
            min = Math.min(min, word.length());
        }
        return min;
    }

    /**
     * Whether the lower-cased value contains a word of the dictionary, or at least its first
     * {@code threshold} percent of characters (a prefix match, as the dictionary is a prefix trie).
     *
     * @param filter dictionary, null means no prefilter
     * @param value value to test
     * @param threshold percent of a word's length that must occur, 100 for whole words only
     * @return true when there is no filter or a word (prefix) occurs in the value
     */
    public static boolean matchesWord(WordDictionaryClass filter, String value, int threshold) {
        if (filter == null) {
            return true;
        }
        // A dictionary with no words matches nothing, unlike a null filter, which matches
        // everything.
        if (value == null || filter.size() == 0) {
            return false;
        }
        String lower = value.toLowerCase(Locale.ENGLISH);
        TreeNode root = filter.getTrie().getRootNode();
        // A match may start at any position of the value, not only at its beginning.
        for (int start = 0; start < lower.length(); start++) {
            TreeNode level = root.getFirstChild();
            for (int depth = 1; start + depth <= lower.length(); depth++) {
                TreeNode node = findBrother(level, lower.charAt(start + depth - 1));
                if (node == null) {
                    break;
                }
                // Example: threshold 60 and a shortest word of 5 through this node match at depth
                // 3, as 300 >= 300. The long arithmetic avoids overflow when shortestWordBelow
                // returns Integer.MAX_VALUE. A threshold of 0 matches on the first character.
                if (node.isMarked() || depth * 100L >= (long) threshold * shortestWordBelow(node, depth)) {
                    return true;
                }
                level = node.getFirstChild();
            }
        }
        return false;
    }

    private static TreeNode findBrother(TreeNode first, char ch) {
        TreeNode node = first;
        // An empty-char node ends the sibling chain just like null.
        while (node != null && !node.isEmptyChar()) {
            if (node.getChar() == ch) {
                return node;
            }
            node = node.getBrother();
        }
        return null;
    }

    /**
     * Length of the shortest word that runs through the node found at the given depth.
     */
    private static int shortestWordBelow(TreeNode node, int depth) {
        // Recursion depth is bounded by the longest word. A branch with no marked node gives
        // Integer.MAX_VALUE, which only a threshold of 0 can meet.
        if (node.isMarked()) {
            return depth;
        }
        int min = Integer.MAX_VALUE;
        TreeNode child = node.getFirstChild();
        while (child != null && !child.isEmptyChar()) {
            min = Math.min(min, shortestWordBelow(child, depth + 1));
            child = child.getBrother();
        }
        return min;
    }
}
