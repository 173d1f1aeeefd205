/*
 * Exposes encryption and decryption of a value through PasswordUtil, and wraps the outcome in a
 * ResponseMessage JSON string with a fixed success message.
 */
package com.huawei.mateinfo.webservice.password;

import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.common.PasswordUtil;

import javax.jws.WebParam;
import javax.jws.WebService;

import org.springframework.stereotype.Controller;

/**
 * 加解密密码接口
 */
@WebService
@Controller
public class PasswordController {
    /**
     * 加密接口
     *
     * @param value 待加密内容
     * @return Response消息
     */
    public String encrypt(@WebParam(name = "value") String value) {
        // Only IllegalStateException is turned into an error response carrying its message; other
        // exceptions propagate to the web-service layer.
        try {
            value = PasswordUtil.encrypt(value);
        } catch (IllegalStateException e) {
            return ResponseMessage.getErrorResponse(e.getMessage());
        }
        return ResponseMessage.getSuccessResponse("Success to encrypt.", value);
    }

    /**
     * 解密接口
     *
     * @param value 待解密内容
     * @return Response消息
     */
    public String decrypt(@WebParam(name = "value") String value) {
        // Handled the same way as encrypt: the decrypted value becomes the result of the success
        // response.
        try {
            value = PasswordUtil.decrypt(value);
        } catch (IllegalStateException e) {
            return ResponseMessage.getErrorResponse(e.getMessage());
        }
        return ResponseMessage.getSuccessResponse("Success to decrypt.", value);
    }
}
