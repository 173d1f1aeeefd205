package com.huawei.security.validator.requestmapping;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares the two URL mapping information of the specified parameters
 * to determine which parameter matches first.
 */
public class RequestSpecificMappingInfoComparator implements Comparator<RequestSpecificMappingInfo>, Serializable {
    /**
     * The path comparator is transient and final, so after deserialization it is null and compare
     * throws until a new instance is built.
     */
    private static final long serialVersionUID = 2077532408602411993L;

    /**
     * Pattern Comparator.
     */
    private final transient Comparator<String> comparator;

    /**
     * Creates a {@code RequestSpecificMappingInfoComparator} instance with the
     * specified {@code pathComparator}.
     *
     * @param pathComparator Pattern Comparator
     */
    public RequestSpecificMappingInfoComparator(Comparator<String> pathComparator) {
        this.comparator = pathComparator;
    }

    /**
     * Needs at least one pattern in each mapping, because getPatterns()[0] throws on an empty
     * array.
     */
    @Override
    public int compare(RequestSpecificMappingInfo info1, RequestSpecificMappingInfo info2) {
        // The first patterns are compared first with the path comparator.
        int compareResult = this.comparator.compare(info1.getPatterns()[0], info2.getPatterns()[0]);
        if (compareResult != 0) {
            return compareResult;
        }
        // The path comparator decides first; method counts only break ties between equal first
        // patterns.
        int methodCount1 = info1.getMethodCount();
        int methodCount2 = info2.getMethodCount();

        // Mappings restricted to request methods come before unrestricted ones; fewer methods come first.
        if (methodCount1 == 0 && methodCount2 > 0) {
            return 1;
        } else if (methodCount2 == 0 && methodCount1 > 0) {
            return -1;
        } else if (methodCount2 >= 1 && methodCount1 > 1 && methodCount1 > methodCount2) {
            return 1;
        } else if (methodCount1 >= 1 && methodCount2 > 1 && methodCount1 < methodCount2) {
            return -1;
        }

        // Equal method counts are treated as equal.
        return 0;
    }

    /**
     * Writes the default serializable fields to the object output stream.
     *
     * @param outputStream {@link ObjectOutputStream}
     * @throws IOException signals that an I/O exception occurs
     */
    private void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.defaultWriteObject();
    }

    /**
     * Reads the default serializable fields from the object input stream.
     *
     * @param inputStream {@link ObjectInputStream}
     * @throws IOException signals that an I/O exception occurs
     * @throws ClassNotFoundException signals that the class of a serialized object cannot be found
     */
    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        inputStream.defaultReadObject();
    }
}
