#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res and assets for aapt), runs Debian's aapt to make R
# and the resource package, and writes Robolectric's test_config.properties. Called by Maven in generate-sources.
set -euo pipefail
T=$(cd "$1" && pwd)
P=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/merged-assets"
res=() pkgs=()
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
    touch "$d"
  fi
  case "$aar" in *android-maps-utils*) continue ;; esac   # only PolyUtil is used: its res and manifest stay out
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/merged-assets/"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
[ -d "$P/src/main/assets" ] && cp -r "$P/src/main/assets/." "$T/merged-assets/"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --min-sdk-version 16 --target-sdk-version 25 \
  -J "$T/generated-sources/r" -M "$P/src/main/AndroidManifest.xml" -S "$P/src/main/res" "${res[@]}" \
  -A "$T/merged-assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$T/pollenvorhersage.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_resource_apk=$T/pollenvorhersage.ap_
android_merged_assets=$T/merged-assets
android_custom_package=eu.jalberio.pollenvorhersage
PROPS
