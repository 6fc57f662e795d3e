#!/bin/sh
# Unpacks the AARs that Maven copied to $1/aar, puts their classes on the class path and makes
# R (com.cynebex.keycut.R, the same ids as com.cynebex.utils.R, and each library's own R) and
# the compiled resources that Robolectric loads.
set -e
out="$1"; base="$2"; fw=/usr/share/android-framework-res/framework-res.apk
cd "$out/aar"
S=""; P="com.cynebex.utils"
for f in *.aar; do
  d="${f%.aar}"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  case "$d" in androidx.test*) cls="$out/test-classes";; *) cls="$out/classes";; esac
  mkdir -p "$cls"; [ -f "$d/classes.jar" ] && (cd "$cls" && unzip -qo "$out/aar/$d/classes.jar")
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    S="$S -S $out/aar/$d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
mkdir -p "$out/generated-sources/r"; A=""; [ -d "$base/src/main/assets" ] && A="-A $base/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$out/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" -F "$out/resources.ap_" \
  -S "$base/src/main/res" $S $A --extra-packages "$P"
# the manifest's own permissions are already in the checked-in com.cynebex.keycut.Manifest
rm -f "$out/generated-sources/r/com/cynebex/keycut/Manifest.java"
mkdir -p "$out/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.cynebex.keycut\n' \
  "$base/src/main/AndroidManifest.xml" "$out/resources.ap_" > "$out/test-classes/com/android/tools/test_config.properties"
