#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and runs aapt once over the app's and the AARs' resources
# (and the AMap SDK jar's assets).
# Usage: build/aar.sh FRAMEWORK_RES_APK   (run by Maven in generate-sources, from the project folder)
set -euo pipefail
framework=$1
t=target
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes" "$t/aar/x" "$t/generated-sources/r"
res_args=(-S src/main/res)
packages=(com.iflytek.base)
for aar in "$t"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    if [ -f "$t/aar/main/$name.aar" ]; then out="$t/classes"; else out="$t/test-classes"; fi
    x="$t/aar/x/$name"
    mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
    if [ "$out" = "$t/classes" ] && [ -s "$x/R.txt" ] && [ -d "$x/res" ]; then
        res_args+=(-S "$x/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
done
assets=()
if [ -d "$t/amap/assets" ]; then assets=(-A "$t/amap/assets"); fi   # the AMap SDK jar's assets
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
    -I "$framework" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.apk"
