/*
 * Provides a window with no OS decorations whose content is loaded from a page path and whose
 * title is looked up from a resource key. The constructor only fixes the style, icon and close
 * handling. init must run before the window is shown, because it loads the page, installs
 * drag-to-move handlers, wraps the content in a shadow or border frame, and sets the scene and
 * title. Calling init again reloads the page and replaces the whole scene.
 */
package com.huawei.mateinfo.agent.gui.control;

import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.effect.DropShadow;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * custom stage class
 *
 */
public class CustomStage extends Stage {
    /**
     * Pointer position within the scene at the last press; a drag moves the window so that this
     * point stays under the cursor.
     */
    private double xOffset = 0;

    private double yOffset = 0;

    private String pageName;

    private String titleKey;

    private Object pageController;

    private static final int DROP_SHADOW_RADIUS = 15;

    public CustomStage(String pageName, String titleKey) {
        this.pageName = pageName;
        this.titleKey = titleKey;
        // TRANSPARENT removes the OS title bar and borders, which is why init supplies its own
        // dragging and framing. The style can only be set before the window is first shown.
        this.initStyle(StageStyle.TRANSPARENT);
        GUIUtils.setWindowIcon(this);
        this.setOnCloseRequest(event -> {
            this.setIconified(false);
        });
    }

    public CustomStage(String pageName, String title, Object pageController) {
        this(pageName, title);
        this.pageController = pageController;
    }

    /**
     * init stage
     */
    public void init() {
        Parent root = GUIUtils.loadNode(pageName, pageController);
        root.setOnMousePressed(event -> {
            xOffset = event.getSceneX();
            yOffset = event.getSceneY();
        });

        root.setOnMouseDragged(event -> {
            // Example: pressed at scene point (40, 10) and dragged to screen point (500, 300), the
            // window moves to (460, 290).
            this.setX(event.getScreenX() - xOffset);
            this.setY(event.getScreenY() - yOffset);
        });
        Parent windowPane;
        // The drop shadow is only visible where the window itself can be transparent; otherwise a
        // plain gray border marks the window edge.
        if (Platform.isSupported(ConditionalFeature.TRANSPARENT_WINDOW)) {
            windowPane = getPaneWithShadow(root);
        } else {
            windowPane = getPaneWithBorder(root);
        }
        Scene scene = new Scene(windowPane);
        scene.setFill(Color.TRANSPARENT);
        setScene(scene);
        setTitle(ResourceHelper.getString(titleKey));
    }

    private Parent getPaneWithShadow(Parent root) {
        // window shadow
        DropShadow dropshadow = new DropShadow();
        dropshadow.setRadius(DROP_SHADOW_RADIUS);
        dropshadow.setOffsetX(0);
        dropshadow.setOffsetY(0);
        dropshadow.setSpread(0.1);
        dropshadow.setColor(Color.GRAY);
        root.setEffect(dropshadow);
        StackPane shadowPane = new StackPane();
        shadowPane.setBackground(Background.EMPTY);
        shadowPane.setAlignment(Pos.CENTER);
        // Padding equal to the shadow radius leaves room for the blur around the content. It drops
        // to zero while maximized so the content fills the screen.
        shadowPane.setPadding(new Insets(DROP_SHADOW_RADIUS));
        shadowPane.getChildren().add(root);
        maximizedProperty().addListener((observable, oldValue, maximized) -> {
            if (maximized) {
                shadowPane.setPadding(new Insets(0));
            } else {
                shadowPane.setPadding(new Insets(DROP_SHADOW_RADIUS));
            }
        });
        return shadowPane;
    }

    private Parent getPaneWithBorder(Parent root) {
        root.setStyle("-fx-border-width: 1; -fx-border-color: gray; -fx-border-radius: 5");
        return root;
    }

    @Override
    public void close() {
        this.setIconified(false);
        super.close();
    }
}
