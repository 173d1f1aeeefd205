/*
 * Renders the value column of a procedure-parameter table as an editor chosen by each row's
 * parameter type, and writes every edit straight back to that row's ProcedureParam. updateItem
 * builds a fresh VBox holding the type-specific editor followed by one shared validation-hint box.
 * The editor builders install listeners that call commitValue on each change and validateValue
 * when focus leaves. validateValue runs ParamType.validate on the cell's current item and toggles
 * the hint text and the errorInput style class on the textField field, which holds the most
 * recently built text editor.
 */
package com.huawei.mateinfo.agent.gui.control;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.model.ProcedureParam;
import com.huawei.mateinfo.ipa.common.agent.dto.ParamCredentialValue;
import com.huawei.mateinfo.ipa.common.agent.param.InvalidParamException;
import com.huawei.mateinfo.ipa.common.agent.param.ParamType;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;

import org.apache.commons.lang3.StringUtils;

/**
 * this is a controller for Procedure Parameter Parameter Value list Use 'graphic' as a container
 */
public class ProcedureParamCell extends TableCell<ProcedureParam, String> {
    /**
     * Last text editor built by getTextFiled or getCredential; it is replaced on each rebuild and
     * is the only node validateValue marks with the errorInput class.
     */
    private TextField textField;

    /**
     * message if this value is invalid
     */
    private HBox hboxValidateHint = new HBox();
    /**
     * Shows the localized validation message; this one instance and its box are reused across
     * every rebuild of the cell.
     */
    private Text hintText = new Text();

    /**
     * Parsed credential for the row; the username and password listeners mutate this object and
     * commit its JSON, so changing one field keeps the other field's current value.
     */
    private ParamCredentialValue credentialValue;


    public ProcedureParamCell() {
        // Only the graphic is shown, so the raw item string never appears as cell text and the
        // editors carry the value instead. The hint wraps at the cell's preferred width and stays
        // hidden until a validation fails.
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        setId();
        hboxValidateHint.getChildren().add(hintText);
        hintText.wrappingWidthProperty().bind(prefWidthProperty());
        GUIUtils.setMarginTop(hboxValidateHint, 5);
        GUIUtils.hideNode(hboxValidateHint);
    }

    private void validateValue() {
        // An empty cell has no row item or editor to check.
        if (isEmpty()) {
            return;
        }
        try {
            // Uses getItem(), which commitValue keeps equal to the latest edit, checked against
            // the type of this row.
            ParamType.validate(getItem(), getParamType().getType());
            GUIUtils.hideNode(hboxValidateHint);
            // removeAll rather than remove, because each failed check adds the class again, so
            // repeated failures can leave several copies in the list.
            textField.getStyleClass().removeAll("errorInput");
        } catch (InvalidParamException e) {
            // The exception carries a resource key rather than text; it is resolved here to the
            // localized message.
            String validMsg = ResourceHelper.getString(e.getMessageI18nKey());
            hintText.setText(validMsg);
            textField.getStyleClass().add("errorInput");
            GUIUtils.showNode(hboxValidateHint);
        }
    }

    private void setId() {
        hboxValidateHint.setId("hboxValidateHint");
        hintText.setId("hintText");
    }

    private void addTextFieldListener(TextField textField) {
        // Every text change commits to the row model at once, while validation runs only when
        // focus leaves the field, not on each keystroke.
        textField.textProperty().addListener((observable, oldValue, newValue) -> commitValue(textField.getText()));
        textField.focusedProperty()
                .addListener((observable, oldValue, isFocus) -> {
                    if (!isFocus) {
                        validateValue();
                    }
                });
    }

    @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);

        // Cells are reused while scrolling, so an empty cell must drop the editor of whatever row
        // it showed before.
        if (isEmpty()) {
            setGraphic(null);
            return;
        }
        // A new container is built on every update; the shared hint box is added last, and JavaFX
        // detaches it from its previous parent because a node has at most one parent.
        VBox vboxValueContent = new VBox();
        vboxValueContent.getChildren().clear();
        List<Node> childrenList = getChildrenList(getParamType(), item);
        vboxValueContent.getChildren().addAll(childrenList);
        setGraphic(vboxValueContent);
    }

    /**
     * get text filed
     *
     * @param isPassword bool
     * @param maxLength valud max length
     * @param value param
     * @return text field node
     */
    private Node getTextFiled(Boolean isPassword, int maxLength, String value) {
        // Password fields mask input for the SENSITIVE type; both field classes take the maximum
        // length passed in by getChildrenList, for example 32 for NUMBER.
        textField = isPassword ? new LimitPasswordField(maxLength) : new LimitTextField(maxLength);
        textField.setText(value);
        // Listeners are attached after setText, so filling in the stored value does not commit it
        // again.
        addTextFieldListener(textField);
        // Checks the stored value right away, so an invalid saved value shows its hint as soon as
        // the row is drawn.
        validateValue();
        return textField;
    }

    /**
     * get input of upload file
     *
     * @param item current file path
     * @return file chooser node
     */
    private Node getFileChooser(String item) {
        HBox hBoxFileChoose = new HBox();
        hBoxFileChoose.setId("hBoxFileChoose");
        TextField pathTextField = new TextField();
        pathTextField.setText(item);
        // The path can change only through the browse dialog below, which also commits it.
        pathTextField.setEditable(false);
        hBoxFileChoose.getChildren().add(pathTextField);
        Button btnBrowse = new Button();
        ImageView imgBrowse = new ImageView("/img/icon_browse.png");
        imgBrowse.setPreserveRatio(true);
        imgBrowse.setFitWidth(14);
        btnBrowse.setGraphic(imgBrowse);
        hBoxFileChoose.getChildren().add(btnBrowse);
        btnBrowse.setOnMouseClicked(event -> {
            FileChooser fileChooser = new FileChooser();
            // Opens in the directory taken from the configuration; after a choice, the chosen
            // file's parent is written back under rpa.last.file.choose.path.
            fileChooser.setInitialDirectory(RPAConfiguration.getLastChosenFileDir());
            File file = fileChooser.showOpenDialog(getScene().getWindow());
            // A cancelled dialog returns null and leaves the stored value unchanged.
            if (file != null) {
                RPAConfiguration.updateConfig("rpa.last.file.choose.path",
                        CommonFileTool.getCanonicalPath(file.getParentFile()));
                pathTextField.setText(CommonFileTool.getCanonicalPath(file));
                commitValue(CommonFileTool.getCanonicalPath(file));
            }
        });
        pathTextField.prefWidthProperty().bind(getTableColumn().prefWidthProperty());
        return hBoxFileChoose;
    }

    private Node getCredential(String value) {
        textField = new TextField();
        VBox credentialVBox = new VBox();
        credentialVBox.setId("credentialVBox");
        credentialVBox.setSpacing(5);
        String username = StringUtils.EMPTY;
        String password = StringUtils.EMPTY;
        // A blank value means no credential has been entered yet, so both fields start empty;
        // parsed fields may still be null, which the nonNull checks below cover.
        if (StringUtils.isNotBlank(value)) {
            ParamCredentialValue credentialValue = JsonUtils.parseObject(value, ParamCredentialValue.class);
            username = credentialValue.getUsername();
            password = credentialValue.getPassword();
        }
        // Username is limited to 32 characters and password to 100.
        TextField usernameText = new LimitTextField(32);
        usernameText.setPromptText(ResourceHelper.getString("param.label.value.username"));
        if (Objects.nonNull(username)) {
            usernameText.setText(username);
        }
        TextField passwordText = new LimitPasswordField(100);
        passwordText.setPromptText(ResourceHelper.getString("param.label.value.password"));
        if (Objects.nonNull(password)) {
            passwordText.setText(password);
        }
        credentialVBox.getChildren().add(usernameText);
        credentialVBox.getChildren().add(passwordText);
        // Parsed from the row's stored value rather than from the argument, and kept in the field
        // that the listeners below update.
        this.credentialValue = JsonUtils.parseObject(getTableView().getItems().get(getIndex()).getValue(),
                ParamCredentialValue.class);
        usernameText.textProperty().addListener((observable, oldValue, newValue) -> {
            credentialValue.setUsername(newValue);
            commitValue(JsonUtils.toString(credentialValue));
        });
        passwordText.textProperty().addListener((observable, oldValue, newValue) -> {
            credentialValue.setPassword(newValue);
            commitValue(JsonUtils.toString(credentialValue));
        });
        usernameText.focusedProperty().addListener((observable, oldValue, isFocus) -> {
            if (!isFocus) {
                validateValue();
            }
        });
        passwordText.focusedProperty().addListener((observable, oldValue, isFocus) -> {
            if (!isFocus) {
                validateValue();
            }

        });
        validateValue();
        return credentialVBox;
    }

    /**
     * get boolean choice box
     *
     * @param item value
     * @return choice box
     */
    private Node getBooleanChoiceBox(String item) {
        ChoiceBox<String> booleanChoiceBox = new ChoiceBox<>();
        booleanChoiceBox.getItems().clear();
        booleanChoiceBox.getItems().addAll("True", "False");
        // Any value other than a case-insensitive match of True selects False: true selects True,
        // while null, empty or yes selects index 1, which is False.
        if (StringUtils.equalsIgnoreCase(item, "True")) {
            booleanChoiceBox.getSelectionModel().selectFirst();
        } else {
            booleanChoiceBox.getSelectionModel().select(1);
        }
        // The listener is added after the initial selection, so showing a stored value does not
        // commit it.
        booleanChoiceBox.getSelectionModel()
                .selectedItemProperty()
                .addListener((observable, oldValue, newValue) -> commitValue(newValue));
        booleanChoiceBox.prefWidthProperty().bind(getTableColumn().prefWidthProperty());
        return booleanChoiceBox;
    }

    /**
     * commit value to underlay item
     *
     * @param value value
     */
    private void commitValue(String value) {
        // Writes into the row model at this cell's index, then updates the cell item that
        // validateValue reads.
        getTableView().getItems().get(getIndex()).setValue(value);
        setItem(value);
    }

    /**
     * get param type from row
     *
     * @return param type
     */
    private ParamType getParamType() {
        // The type comes from the row model, not from the item string.
        int row = getIndex();
        ObservableList<ProcedureParam> items = getTableView().getItems();
        ProcedureParam procedureParam = items.get(row);
        return procedureParam.getTypeEnum();
    }

    /**
     * get child nodes
     *
     * @param paramType param type enum
     * @param value     value
     * @return children nodes
     */
    private List<Node> getChildrenList(ParamType paramType, String value) {
        List<Node> nodeList = new LinkedList<>();
        // Length limits per type are SENSITIVE 2048 in a password field, NUMBER 32, and STRING,
        // OBJECT and ARRAY 65535; any other type gets no editor, only the hint box.
        switch (paramType) {
            case ATTACHMENT: {
                Node fileChooser = getFileChooser(value);
                nodeList.add(fileChooser);
                break;
            }
            case BOOLEAN: {
                Node booleanChoiceBox = getBooleanChoiceBox(value);
                nodeList.add(booleanChoiceBox);
                break;
            }
            case SENSITIVE: {
                Node sensitiveTextField = getTextFiled(true, 2048, value);
                nodeList.add(sensitiveTextField);
                break;
            }
            case NUMBER: {
                Node numberTextField = getTextFiled(false, 32, value);
                nodeList.add(numberTextField);
                break;
            }
            case STRING:
            case OBJECT:
            case ARRAY: {
                Node stringTextField = getTextFiled(false, 65535, value);
                nodeList.add(stringTextField);
                break;
            }
            case CREDENTIAL: {
                Node credentialTextField = getCredential(value);
                nodeList.add(credentialTextField);
                break;
            }
            default:
                break;
        }
        // The hint box always comes after the editor, whatever the type.
        nodeList.add(hboxValidateHint);
        return nodeList;
    }


}
