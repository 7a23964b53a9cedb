#!/bin/bash
# Unpacks the AARs that Maven copied into TARGET/aar and makes R.java and TARGET/resources.ap_ with aapt.
set -euo pipefail
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x"
mkdir -p "$T/aar/x" "$T/generated-sources/r" "$T/classes" "$T/test-classes" "$T/assets"
RES=()
PKGS="com.facebook com.google.android.gms"
unpack() { # aar folder-for-classes
  local d="$T/aar/x/$(basename "$1" .aar)"
  mkdir -p "$d"; unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$2"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
  return 0
}
for a in "$T"/aar/files/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aar/test/*.aar; do [ -f "$a" ] && unpack "$a" "$T/test-classes"; done
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
EXTRA=$(echo $PKGS | tr ' ' '\n' | grep -v '^cc.calmenix.android_firewall$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${RES[@]}" -A "$T/assets" --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# aapt writes a Manifest class beside each R; the app has its own Manifest.java
find "$T/generated-sources/r" -name Manifest.java -delete
