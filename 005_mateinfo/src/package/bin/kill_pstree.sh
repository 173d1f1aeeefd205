#!/bin/bash
# Ends process $1 and all its descendants (children first); this script itself is spared.
kill_tree() {
    local child
    for child in $(ps -o pid= --ppid "$1"); do
        [ "$child" = "$$" ] || kill_tree "$child"
    done
    kill "$1" 2>/dev/null
}
[ -n "$1" ] && kill_tree "$1"
exit 0
