#!/bin/bash
# Starts the installer (InstallMain) of the agent.
#   install.sh [DIR]   copies this package to DIR first and installs there; without DIR the package
#                      directory itself becomes the install directory (as the installer does on Linux).
# Extra JVM options (e.g. -Dprism.order=sw under Xvfb) come from JAVA_OPTS.
set -e
pkg_dir="$(cd "$(dirname "$0")" && pwd)"
if [ -n "$1" ]; then
    mkdir -p "$1"
    target="$(cd "$1" && pwd)"
    if [ "$target" != "$pkg_dir" ]; then
        # a start script left by an earlier install here would block the installer moving the new one
        rm -f "$target/agent.sh"
        cp -a "$pkg_dir/." "$target/"
        exec bash "$target/install.sh"
    fi
fi
home_dir="$pkg_dir"
# Desktop entry that the installer copies for autostart and uses for shortcuts.
cat > "$home_dir/WeAutomate Assistant.desktop" <<DESKTOP
[Desktop Entry]
Type=Application
Name=Agent
Exec=bash "$home_dir/agent.sh"
Icon=$home_dir/agent/config/icon.png
Terminal=false
DESKTOP
cd "$home_dir"
exec java --module-path "$home_dir/javafx" --add-modules javafx.controls,javafx.fxml \
    --add-opens javafx.controls/javafx.scene.control=ALL-UNNAMED \
    --add-exports javafx.controls/com.sun.javafx.scene.control=ALL-UNNAMED \
    --add-exports java.base/sun.security.x509=ALL-UNNAMED \
    --add-opens java.base/java.lang=ALL-UNNAMED \
    $JAVA_OPTS -Dagent.home="$home_dir" -Dlog4j2.configurationFile="$home_dir/agent/config/log4j2.xml" \
    -cp "$home_dir/lib/*" com.huawei.mateinfo.agent.gui.InstallMain
