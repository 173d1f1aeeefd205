package com.huawei.security.checkengine.bean;

import com.huawei.security.checkengine.util.WordMatchingTools;

import java.io.Serializable;
import java.util.Collection;

/**
 * WordDictionaryClass 是一个基于 trie 树的词条字典。
 * <p>
 * 词条在构造实例时给定，之后不能更改。
 */
public final class WordDictionaryClass implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 由词条构造的 trie 树
     */
    private final TrieTree trie;
    /**
     * 存储的字典词语
     */
    private final String[] wordsArray;
    /**
     * Shortest length among the processed words.
     */
    private final int minLength;

    public WordDictionaryClass(Collection<String> wordsOriginalUntrimmed) {
        // A null collection throws NullPointerException here.
        this(wordsOriginalUntrimmed.toArray(new String[0]));
    }

    public WordDictionaryClass(String[] wordsOriginalUntrimmed) {
        // 去除多余的空格,并全部变换为小写，去除重复的词条
        wordsArray = WordMatchingTools.trimLowerCaseAndDeduplicate(wordsOriginalUntrimmed);
        // 获取最小的词长度
        minLength = WordMatchingTools.determineMinimumLength(wordsArray);
        // The trie holds only the processed words, not the raw input, so text compared with it
        // needs the same trimming and lowercasing to match.
        trie = TrieTree.createTrie(wordsArray);
    }

    /**
     * 把逗号或空格隔开的字符串改换为字典
     *
     * @param whitespaceOrCommaSeparatedWords 逗号或空格隔开的单词
     */
    public WordDictionaryClass(String whitespaceOrCommaSeparatedWords) {
        // Null is handed straight to split; createInstance is the form that accepts null.
        this(WordMatchingTools.split(whitespaceOrCommaSeparatedWords));
    }

    /**
     * 使用一个逗号或者空格隔开的字符串创建字典
     *
     * @param whitespaceOrCommaSeparatedWords 逗号或者空格隔开的字符串
     * @return 新构造的字典，输入为 null 时返回 null
     */
    public static WordDictionaryClass createInstance(String whitespaceOrCommaSeparatedWords) {
        WordDictionaryClass wordDictionaryClass = null;
        if (whitespaceOrCommaSeparatedWords != null) {
            wordDictionaryClass = new WordDictionaryClass(whitespaceOrCommaSeparatedWords);
        }
        return wordDictionaryClass;
    }

    /**
     * 获取在字典中最小的字符长度
     *
     * @return 在字典中最小的字符长度
     */
    public int getMinLength() {
        return minLength;
    }

    /**
     * 返回由词条构造的 trie 树
     *
     * @return the trie tree of the words
     */
    public TrieTree getTrie() {
        return trie;
    }

    /**
     * 返回词条的副本
     *
     * @return 一个包含所有词语的数组
     */
    public String[] getWords() {
        // The array is copied so callers cannot change the dictionary's words.
        if (wordsArray == null) {
            return new String[0];
        }
        String[] tempWords = new String[wordsArray.length];
        System.arraycopy(wordsArray, 0, tempWords, 0, wordsArray.length);
        return tempWords;
    }

    /**
     * Returns the number of words in the dictionary.
     *
     * @return the number of words in the dictionary
     */
    public int size() {
        // Counts the stored words from trimLowerCaseAndDeduplicate, not the constructor's input.
        return wordsArray.length;
    }

}
