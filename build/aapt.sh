#!/usr/bin/env bash
# Links the app's resources with the unpacked AARs' resources (Debian's aapt2 against the framework-res.apk)
# and generates R for the app and each AAR package. Usage: build/aapt.sh <build dir>
set -euo pipefail
out=$1
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/res-compiled" "$out/generated-sources/r"
mkdir -p "$out/res-compiled" "$out/generated-sources/r"
libs=() pkgs=()
for f in "$out"/aar-files/*.aar; do
  d="$out/aars/$(basename "$f" .aar)"
  [ -d "$d" ] || { mkdir -p "$d" && unzip -q -o "$f" -d "$d"; }
done
for d in "$out"/aars/*/; do
  n=$(basename "$d")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$out/res-compiled/$n.zip"
    libs+=(-R "$out/res-compiled/$n.zip")
    pkgs+=("$pkg")
  fi
done
# assets: the AARs' (e.g. libphonenumber's metadata) under the app's own
rm -rf "$out/assets"; mkdir -p "$out/assets"
for d in "$out"/aars/*/; do [ -d "$d/assets" ] && cp -r "$d/assets/." "$out/assets/"; done
cp -r src/main/assets/. "$out/assets/"
aapt2 compile --dir src/main/res -o "$out/res-compiled/app.zip"
aapt2 link -I "$fw" --manifest src/main/AndroidManifest.xml --java "$out/generated-sources/r" \
  --auto-add-overlay "${libs[@]}" "$out/res-compiled/app.zip" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -A "$out/assets" -o "$out/miluklub.ap_"
