/*
 * Backs a reusable FXML dialog that shows a title, a message, an icon and an optional extra line,
 * all chosen by a DialogType. The constructor stores the values before loading, and the FXML
 * loader calls initialize after the @FXML nodes are injected, which copies them into those nodes.
 * Subclasses override initialize, call it first, then adjust the same protected-access nodes.
 */
package com.huawei.mateinfo.agent.gui.controller.dialog;

import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.text.Text;

import org.apache.commons.lang3.StringUtils;

public class CommonDialogController {

    private String title;

    private String content;

    private String appendInfo;

    private DialogType dialogType;

    @FXML
    Text textTitle;

    @FXML
    Text textContent;

    @FXML
    Text textAppendInfo;

    @FXML
    Button btnAppendLink;

    @FXML
    ImageView imgvIcon;

    /**
     * Any argument may be null or empty; initialize supplies a default title and leaves the extra
     * line hidden when appendInfo is empty.
     */
    public CommonDialogController(DialogType dialogType, String title, String content, String appendInfo) {
        this.dialogType = dialogType;
        this.title = title;
        this.content = content;
        this.appendInfo = appendInfo;
    }

    /**
     * Only the type is set, so the title comes from the type's resource key and the content and
     * extra line stay unset unless a subclass fills them.
     */
    public CommonDialogController(DialogType dialogType) {
        this.dialogType = dialogType;
    }

    @FXML
    protected void initialize() {
        // An empty or null title falls back to the type's localized default, so passing "" selects
        // that default.
        if (StringUtils.isEmpty(this.title)) {
            this.title = ResourceHelper.getString(dialogType.getTitleKey());
        }
        textTitle.setText(this.title);
        textContent.setText(this.content);
        // The icon string is a resource path, so each dialog type shows its own image.
        imgvIcon.setImage(new Image(this.dialogType.getIcon()));
        if (StringUtils.isNotEmpty(this.appendInfo)) {
            textAppendInfo.setText(this.appendInfo);
            GUIUtils.showNode(textAppendInfo);
        }
    }

    @FXML
    protected void handleClose() {
        // Closes whichever window holds textTitle, which is this dialog's own stage.
        GUIUtils.closeCurrentStage(textTitle);
    }
}
