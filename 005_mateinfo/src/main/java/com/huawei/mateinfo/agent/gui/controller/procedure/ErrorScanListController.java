package com.huawei.mateinfo.agent.gui.controller.procedure;

import java.util.Map;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

/**
 * Lists procedure packages that failed to scan, with their errors.
 */
public class ErrorScanListController {

    private Map<String, String> failedList;

    @FXML
    VBox vboxErrorList;

    /**
     * Parameterized constructor.
     * @param failedList failed package names mapped to error information.
     */
    public ErrorScanListController(Map<String, String> failedList) {
        this.failedList = failedList;
    }

    @FXML
    protected void initialize() {
        // An empty map leaves the list empty; rows follow the map's own iteration order, which is
        // not sorted here.
        for (Map.Entry<String, String> failedEntry : failedList.entrySet()) {
            addErrorItem(failedEntry.getKey(), failedEntry.getValue());
        }
    }

    /**
     * Add error scan item.
     * @param zipName procedure package name.
     * @param errorInfo error information.
     */
    private void addErrorItem(String zipName, String errorInfo) {
        HBox itemBox = new HBox();
        Text zipNameText = new Text(zipName);
        // prefWidth on a Text only computes a size and sets nothing, so the column width comes
        // from the wrapping width, 160 pixels.
        zipNameText.prefWidth(160.0);
        zipNameText.setWrappingWidth(160.0);
        itemBox.getChildren().add(zipNameText);
        Text errorInfoText = new Text(errorInfo);
        errorInfoText.setFill(Color.valueOf("#F57272"));
        // Leaves a 20-pixel gap between the package name column and its error text.
        HBox.setMargin(errorInfoText, new Insets(0, 0, 0, 20.0));
        // These repeat the settings on the name text and do not touch the error text, so long
        // error text is not wrapped.
        zipNameText.prefWidth(160.0);
        zipNameText.setWrappingWidth(160.0);
        itemBox.getChildren().add(errorInfoText);
        vboxErrorList.getChildren().add(itemBox);
        // A 15-pixel top margin separates each row from the one above it.
        VBox.setMargin(itemBox, new Insets(15.0, 0.0, 0.0, 0.0));
    }
}
