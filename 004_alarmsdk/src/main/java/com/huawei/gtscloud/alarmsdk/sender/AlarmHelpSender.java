/*
 * Contract for uploading one help file and reporting the outcome as a boolean.
 */
package com.huawei.gtscloud.alarmsdk.sender;

public interface AlarmHelpSender
{
    boolean sendHelpFile(String helpFileNames);
}
