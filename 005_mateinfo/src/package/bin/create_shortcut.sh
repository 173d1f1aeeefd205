#!/bin/bash
# Creates the agent's shortcuts from the install directory's desktop entry:
#   $1 = true: on the desktop, $2 = true: in the applications menu.
home_dir="$(dirname "$(cd "$(dirname "$0")" && pwd)")"
entry="$home_dir/WeAutomate Assistant.desktop"
if [ "$1" = "true" ]; then
    desktop_dir="$(xdg-user-dir DESKTOP 2>/dev/null || echo "$HOME/Desktop")"
    mkdir -p "$desktop_dir" && cp "$entry" "$desktop_dir/agent.desktop" && chmod +x "$desktop_dir/agent.desktop"
fi
if [ "$2" = "true" ]; then
    mkdir -p "$HOME/.local/share/applications" && cp "$entry" "$HOME/.local/share/applications/agent.desktop"
fi
exit 0
