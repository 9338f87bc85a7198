#!/usr/bin/env bash
# Unpacks the AAR libraries that the pom copied to TARGET/aar-files, collects their classes in
# TARGET/aar-classes, and runs aapt over the app's and the libraries' resources: R for the app and every
# library package (TARGET/generated-sources/r) and the binary resource package Robolectric loads
# (TARGET/resources.ap_).
# Usage: android-res.sh TARGET FRAMEWORK_RES
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
args=(-S "$base/src/main/res")
packages=()
mkdir -p "$target/aars" "$target/aar-classes" "$target/generated-sources/r"
for aar in "$target"/aar-files/*.aar; do
    dir="$target/aars/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$target/aar-classes" && jar xf "$jar")
        done
    fi
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # The AndroidX parts are there for the beacon library's classes; their resources repeat the
    # support library's with other formats, so aapt gets the support library's alone.
    case "$package" in androidx.*) continue ;; esac
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && packages+=("$package")
done
# Robolectric's own AAR dependencies: classes only, for the test class path.
mkdir -p "$target/test-aar-classes"
for aar in "$target"/test-aar-files/*.aar; do
    [ -f "$aar" ] || continue
    rm -rf "$target/test-aar-tmp" && mkdir -p "$target/test-aar-tmp"
    (cd "$target/test-aar-tmp" && jar xf "$aar" classes.jar && cd "$target/test-aar-classes" && jar xf "$target/test-aar-tmp/classes.jar")
done
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" --extra-packages "$extra" \
    -F "$target/resources.ap_" "${args[@]}"
