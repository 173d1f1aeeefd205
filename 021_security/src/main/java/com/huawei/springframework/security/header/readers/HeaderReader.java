/*
 * Contract for inspecting request headers; HeaderReaderFilter turns a thrown BadHeaderException
 * into access denial.
 */
package com.huawei.springframework.security.header.readers;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface HeaderReader {
    void readHeader(HttpServletRequest req, HttpServletResponse resp);
}
