#!/bin/bash
# Unpacks the AARs that Maven copied to $1/aars onto the class path ($1/classes), then makes R and
# the resource table with aapt from src/main/res and each library's res, and points Robolectric at it.
set -e
cd "$(dirname "$0")"
T=${1:-target}
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=""; PKGS=""
for f in "$T"/aars/*.aar; do
  n=$(basename "$f" .aar); d="$T/aar/$n"
  mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
  fi
done
rm -rf "$T/classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "${PKGS#:}"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.dolby.share\n' \
  "$(cd "$T" && pwd)/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"
