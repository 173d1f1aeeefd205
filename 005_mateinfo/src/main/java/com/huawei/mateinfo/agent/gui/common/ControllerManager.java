/*
 * Keeps a static, process-wide registry of controller objects so other code can look a controller
 * up by its class. The key is the simple class name joined to an optional suffix, so registration
 * and lookup must use the same suffix. The one-argument forms both use an empty suffix.
 */
package com.huawei.mateinfo.agent.gui.common;

import java.util.HashMap;

/**
 * 页面控制器管理
 */
public class ControllerManager {
    /**
     * 默认为窗口名称，如果同一窗口有多个页面则可以配置展示内容
     */
    static HashMap<String, Object> controllerMap = new HashMap<>();

    /**
     * 注册Controller，默认为窗口名称，如果同一窗口有多个页面则可以配置展示内容
     *
     * @param controller controller
     */
    public static void addController(Object controller) {
        addController(controller, "");
    }

    public static void addController(Object controller, Object key) {
        String className = controller.getClass().getSimpleName();
        // A later registration with the same class name and key replaces the earlier one, so two
        // instances of one controller class under the empty key leave only the second.
        controllerMap.put(className + key, controller);
    }

    public static <T> T getController(Class<T> controllerClass) {
        return getController(controllerClass, "");
    }

    public static <T> T getController(Class<T> controllerClass, Object key) {
        String className = controllerClass.getSimpleName();
        // The key is built by string concatenation, so a suffix "1" and the integer 1 reach the
        // same entry, and a null key becomes the text "null".
        Object controller = controllerMap.get(className + key);
        if (controller == null) {
            return null;
        }
        // Returns null instead of throwing when the stored object is not of the requested type,
        // for example a different class with the same simple name.
        if (controllerClass.isInstance(controller)) {
            return controllerClass.cast(controller);
        }
        return null;
    }
}
