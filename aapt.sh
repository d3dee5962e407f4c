#!/usr/bin/env bash
# Build step (run by pom.xml): unpacks the AARs that Maven copied, puts their classes into the
# class output, and has Debian's aapt make R for the app and each AAR package, and the resource
# package (res + assets) that Robolectric reads.
set -euo pipefail
aars=$1 gen=$2 classes=$3 apk=$4 framework=$5
mkdir -p "$gen" "$classes" src/main/assets
res=(-S src/main/res) packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" \
    -A src/main/assets -I "$framework" -F "$apk" ${extra:+--extra-packages "$extra"}
