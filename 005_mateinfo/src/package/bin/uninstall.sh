#!/bin/bash
# Removes the installed agent: stops its processes, then deletes the install directory (its logs
# only if $1 is "true") and the agent's user settings. Unless $2 is "true" the settings, keys and
# database are kept as a backup that a later install restores.
exec >/dev/null 2>&1
bin_dir="$(cd "$(dirname "$0")" && pwd)"
home_dir="$(dirname "$bin_dir")"
user_agent_dir="$HOME/AppData/Local/HuaweiRPA/agent"
# A plain kill: the agent that runs this script is its parent, and a tree kill would end it too.
for pid in $(bash "$bin_dir/get_pids.sh" java "$home_dir/lib/"); do
    kill "$pid"
done
sleep 2
backup="$user_agent_dir/temp/backup"
rm -rf "$backup"
if [ "$2" != "true" ] && [ -f "$user_agent_dir/config/rpa.properties" ]; then
    mkdir -p "$backup/agent/config"
    cp -a "$user_agent_dir/config" "$backup/config"
    cp -a "$home_dir/agent/config/encrypt" "$backup/agent/config/"
    [ -d "$home_dir/agent/db" ] && cp -a "$home_dir/agent/db" "$backup/agent/"
fi
rm -rf "$user_agent_dir/config" "$HOME/.config/autostart/WeAutomate Assistant.desktop" \
    "$HOME/.local/share/applications/agent.desktop" \
    "$(xdg-user-dir DESKTOP 2>/dev/null || echo "$HOME/Desktop")/agent.desktop"
cd / && find "$home_dir" -mindepth 1 -maxdepth 1 ! -name logs -exec rm -rf {} +
if [ "$1" = "true" ] || [ -z "$(ls -A "$home_dir/logs" 2>/dev/null)" ]; then
    rm -rf "$home_dir"
fi
exit 0
