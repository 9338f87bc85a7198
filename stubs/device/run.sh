#!/bin/sh
# Device stand-in: builds the app if needed, starts the backend stand-in on loopback and the app under
# Robolectric from its manifest, then plays a script of what a person does (see Device.java), printing
# the screen after each step; screenshots go to SHOT_DIR (default target/shots).
# Usage: stubs/device/run.sh SCRIPT [SHOT_DIR]
set -e
script=$(cd "$(dirname "$1")" && pwd)/$(basename "$1")
shots=$(mkdir -p "${2:-target/shots}" && cd "${2:-target/shots}" && pwd)
cd "$(dirname "$0")/../.."
exec mvn -q -B test -Dtest=ScriptPlayer -Dsurefire.failIfNoSpecifiedTests=false -Dtest.redirect=false \
    -Ddevice.script="$script" -Ddevice.shots="$shots"
