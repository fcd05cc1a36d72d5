#!/usr/bin/env bash
# Starts the game stand-in with the mod: ./run.sh [--game-dir DIR] [--mods id=version,...] < commands.txt
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
if [ ! -f "$root/target/classpath.txt" ] || [ -n "$(find "$root" -path "$root/target" -prune -o -newer "$root/target/classpath.txt" -name '*.java' -print -quit)" ]; then
    (cd "$root" && mvn -B -q -DskipTests package >&2)
fi
game_dir=.
args=("$@")
for ((i = 0; i < ${#args[@]}; i++)); do
    if [ "${args[i]}" = "--game-dir" ]; then game_dir=${args[i + 1]}; fi
done
mkdir -p "$game_dir"
cd "$game_dir"
cmd=(java -cp "$root/target/classes:$(cat "$root/target/classpath.txt")" launcher.Launcher "$@")
if [ -z "${DISPLAY:-}" ]; then cmd=(xvfb-run -a "${cmd[@]}"); fi
exec "${cmd[@]}"
