#!/bin/bash
# Prints, one per line, the ids of the current user's processes named $1 whose command line contains $2.
# The agent uses it to find a running instance of itself and the processes of an old install.
# The agent passes the arguments shell-escaped (each special character after a backslash), so
# the escapes are removed first.
unescape() { printf '%s' "$1" | sed 's/\\\(.\)/\1/g'; }
ps -u "$(id -u)" -o pid=,comm=,args= | NAME="$(unescape "$1")" KEY="$(unescape "$2")" \
    awk '$2 == ENVIRON["NAME"] && index($0, ENVIRON["KEY"]) > 0 { print $1 }'
