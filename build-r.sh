#!/usr/bin/env bash
# Makes R (final ids) for the app and each library with resources, and the resource package
# that Robolectric loads. Called by the pom at generate-sources: build-r.sh BASEDIR AARDIR FRAMEWORK_APK
set -e
base=$1; aar=$2; framework=$3
res=(); pkgs=()
for d in "$aar"/*/; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
out="$base/target/generated-sources/r"
mkdir -p "$out"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -I "$framework" -J "$out" -F "$base/target/resources.ap_" ${extra:+--extra-packages "$extra"}
