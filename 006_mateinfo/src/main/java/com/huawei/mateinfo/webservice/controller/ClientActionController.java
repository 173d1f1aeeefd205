/*
 * Exposes a SOAP web-service endpoint that forwards a remote request to show the client's main
 * window to the ClientActionService singleton.
 */
package com.huawei.mateinfo.webservice.controller;

import com.huawei.mateinfo.agent.spi.ClientActionService;

import javax.jws.WebService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;

/**
 * controller for client
 *
 */
@WebService
@Controller
public class ClientActionController {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClientActionController.class);

    /**
     * show main window
     */
    public void showMainWindow() {
        // The request is logged before it is forwarded, so a log entry exists even if the window
        // call fails.
        LOGGER.info("Receive show window request.");
        ClientActionService.getInstance().showMainWindow();
    }
}
