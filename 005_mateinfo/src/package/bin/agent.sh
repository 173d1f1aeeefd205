#!/bin/bash
# Starts the installed agent (AgentMain). The installer moves this script from bin/ to the install
# directory. Extra JVM options (e.g. -Dprism.order=sw under Xvfb, -DbackgroundRun=true) come from JAVA_OPTS.
home_dir="$(cd "$(dirname "$0")" && pwd)"
[ -d "$home_dir/lib" ] || home_dir="$(dirname "$home_dir")"
cd "$home_dir"
exec java --module-path "$home_dir/javafx" --add-modules javafx.controls,javafx.fxml \
    --add-opens javafx.controls/javafx.scene.control=ALL-UNNAMED \
    --add-exports javafx.controls/com.sun.javafx.scene.control=ALL-UNNAMED \
    --add-exports java.base/sun.security.x509=ALL-UNNAMED \
    --add-opens java.base/java.lang=ALL-UNNAMED \
    $JAVA_OPTS -Dagent.home="$home_dir" -Dlog4j2.configurationFile="$home_dir/agent/config/log4j2.xml" \
    -cp "$home_dir/lib/*" com.huawei.mateinfo.agent.gui.AgentMain "$@"
