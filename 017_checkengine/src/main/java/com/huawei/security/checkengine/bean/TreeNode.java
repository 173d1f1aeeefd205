package com.huawei.security.checkengine.bean;

import java.io.Serializable;

/**
 * Description:
 * <p>
 * A node of the trie tree. Three IDs are taken when a node is created:
 *
 * <ul>
 * <li>the node itself</li>
 * <li>the first child node</li>
 * <li>the brother node</li>
 * </ul>
 *
 * The children of a node are reached through its first child and then along the brother chain.
 * A node without a character is an empty node and ends such a chain.
 */
public final class TreeNode implements Serializable {
    /**
     * -1 lies outside the char range 0 to 65535, so no real character can be mistaken for empty.
     */
    private static final int CHAR_EMPTY = -1;
    private static final long serialVersionUID = -7325151370206989640L;
    private final Integer id;
    /**
     * Every node starts empty and unmarked.
     */
    private int ch = CHAR_EMPTY;
    /**
     * the first child of the node
     */
    private TreeNode firstChildNode;
    /**
     * the next node on the same level
     */
    private TreeNode brotherNode;
    /**
     * Parent node
     */
    private TreeNode parentNode;
    /**
     * Whether this node ends a word
     */
    private boolean marked;

    /**
     * Nodes are made only through createEmptyNode.
     */
    private TreeNode(Integer id) {
        super();
        this.id = id;
    }

    /**
     * Creating an empty node instance, whose brother is an empty node and first child is an empty node.
     * Empty node means, it is not filled with any value
     *
     * @param parent           the parent node
     * @param countingID       the id sequence identifying node, the first child or brother
     * @return                 the new empty node
     */
    public static TreeNode createEmptyNode(TreeNode parent, IdentifierSequence countingID) {
        // Java evaluates arguments left to right, so the three ids go to the node, first child and
        // brother in that order. A fresh sequence gives 0, 1 and 2.
        return createEmptyNode(parent, countingID.nextValue(), countingID.nextValue(), countingID.nextValue());
    }

    /**
     * Creating an empty node with an empty first child and an empty brother.
     *
     * @param parent          parent node
     * @param id4Node         node ID
     * @param id4FirstChild   first child ID
     * @param id4Brother      brother ID
     * @return                the new node
     */
    public static TreeNode createEmptyNode(TreeNode parent, int id4Node, int id4FirstChild, int id4Brother) {
        // The first child and brother built here have null first child and brother of their own. A
        // walk must stop at isEmptyChar before it follows their links.
        TreeNode node = new TreeNode(id4Node);
        node.firstChildNode = new TreeNode(id4FirstChild);
        node.brotherNode = new TreeNode(id4Brother);
        node.parentNode = parent;
        node.firstChildNode.parentNode = node;
        // put the brother to be the same level as this node:
        node.brotherNode.parentNode = node.parentNode;
        return node;
    }

    /**
     * Get its brother node
     *
     * @return          brother node
     */
    public TreeNode getBrother() {
        return brotherNode;
    }

    /**
     * Set the brother node
     *
     * @param node      the brother node
     */
    public void setBrother(TreeNode node) {
        this.brotherNode = node;
    }


    /**
     * Get the character of this node
     *
     * @return          character
     */
    public char getChar() {
        return (char) ch;
    }

    /**
     * Set character to the node
     *
     * @param inputCh  character
     */
    public void setChar(char inputCh) {
        this.ch = inputCh;
    }

    /**
     * Get its first child
     *
     * @return first child node
     */
    public TreeNode getFirstChild() {
        return this.firstChildNode;
    }

    /**
     * Set the first child for the node
     *
     * @param node the new first child node
     */
    public void setFirstChild(TreeNode node) {
        this.firstChildNode = node;
    }

    /**
     * Get the node's ID. It starts from 0
     *
     * @return node ID
     */
    public Integer getID() {
        return id;
    }

    /**
     * Get the parent node
     *
     * @return parent node
     */
    public TreeNode getParent() {
        return this.parentNode;
    }

    /**
     * Set the parent node
     *
     * @param node the new parent node
     */
    public void setParent(TreeNode node) {
        this.parentNode = node;
    }

    /**
     * Whether it is an empty node, no character has been set
     *
     * @return          whether it is an empty
     */
    public boolean isEmptyChar() {
        return this.ch == CHAR_EMPTY;
    }

    /**
     * Whether the node ends a word.
     *
     * @return true if it is the last node in a word, otherwise false.
     */
    public boolean isMarked() {
        return marked;
    }

    /**
     * Mark the node as last node of a word
     */
    public void mark() {
        // Marking only ever sets the flag; nothing clears it.
        marked = true;
    }
}
