package com.huawei.security.checkengine.bean;

import java.io.Serializable;

/**
 * Description: Trie tree (prefix tree) used to build the dictionary.
 * <p>
 * Each node keeps one character, a first child and a brother. The children of a node
 * are reached through its first child and then along the brother chain; an empty node
 * ends the chain. A marked node is the last character of a word.
 */

public final class TrieTree implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The root node; the first characters of all words are found under its first child.
     */
    private final TreeNode rootNode;

    /**
     * Create an empty trie, using the {@code countingID} as the id sequence
     *
     * @param countingID the id sequence
     */
    public TrieTree(IdentifierSequence countingID) {
        super();
        // The root never receives a character. Words begin in its first child.
        this.rootNode = TreeNode.createEmptyNode(null, countingID);
    }

    /**
     * 使用词条构造一棵树
     *
     * @param words 词条
     * @return 新构造的树
     */
    public static TrieTree createTrie(String[] words) {
        // Each trie gets its own sequence, so ids start at 0 and are unique within it.
        IdentifierSequence countingID = new IdentifierSequence();
        TrieTree trie = new TrieTree(countingID);
        // add the words to the tree
        for (String word : words) {
            // A null element throws NullPointerException at str.length().
            trie.addString(word, countingID);
        }
        return trie;
    }

    /**
     * Returns the root node.
     *
     * @return the root node
     */
    public TreeNode getRootNode() {
        return rootNode;
    }

    /**
     * Inserts a new String to the tree
     *
     * @param str the String to be inserted
     * @param countingID the id sequence for new nodes
     */
    public void addString(String str, IdentifierSequence countingID) {
        // An empty string throws StringIndexOutOfBoundsException, because index 0 is always read.
        addString(rootNode.getFirstChild(), str, str.length(), 0, countingID);
    }

    /**
     * Inserts a String into the tree
     *
     * @param ptrFirstChild     the first child of the parent node
     * @param str               the String to be inserted
     * @param strLen            length of the String
     * @param i                 char index of the String to be processed
     * @param countingID        the id sequence for new nodes
     */
    private void addString(TreeNode ptrFirstChild, String str, int strLen, int i, IdentifierSequence countingID) {
        TreeNode treeNode;
        // walk along the brothers looking for a node that already holds the i-th char
        treeNode = ptrFirstChild;
        // Brothers are searched one by one, so the cost grows with the number of distinct
        // characters at that level.
        while (!treeNode.isEmptyChar()) {
            if (treeNode.getChar() != str.charAt(i)) {
                treeNode = treeNode.getBrother();
                continue;
            }
            // the char already exists: mark it if it is the last one
            if (i == strLen - 1) {
                // A duplicate word, or a prefix of an existing word, adds no nodes and only sets
                // the mark. Adding "ab" after "abc" marks the existing 'b'.
                treeNode.mark();
                return;
            }
            // otherwise continue with the next char among its children
            addString(treeNode.getFirstChild(), str, strLen, i + 1, countingID);
            return;
        }
        // reached the empty node at the end of the chain: fill it with the char
        treeNode.setChar(str.charAt(i));
        // Each filled character takes six ids from two createEmptyNode calls. The new brother
        // keeps the chain ending in an empty node and shares this node's parent. Inserting "ab"
        // into a fresh trie uses ids 3 to 14.
        treeNode.setBrother(TreeNode.createEmptyNode(treeNode.getParent(), countingID));
        // create its first child, default is an empty node
        treeNode.setFirstChild(TreeNode.createEmptyNode(treeNode, countingID));
        // if the char is the last char, label it as the end of the word
        if (i == strLen - 1) {
            treeNode.mark();
            return;
        }
        // insert the next char as the first child
        addString(treeNode.getFirstChild(), str, strLen, i + 1, countingID);
    }
}
