#!/usr/bin/env bash
# Makes R for the app and its aars with Debian's aapt, the resource package Robolectric reads, and
# puts each aar's classes on the compile classpath. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res_args=() packages=()
for f in $T/aar-files/*.aar; do
  d=$T/aars/$(basename "$f" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
done
for aar in $T/aars/*/; do
  [ -f "$aar/classes.jar" ] && (cd $T/classes && unzip -qo "../../$aar/classes.jar")
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && (cd $T/classes && unzip -qo "../../$jar"); done
  if [ -d "$aar/res" ]; then
    # aapt v1 reads ids only as <item type="id"/>
    find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
# aars only the tests use (Robolectric's androidx.test): classes alone, for the test classpath
for f in $T/aar-test-files/*.aar; do
  if [ ! -f "$T/aar-files/$(basename "$f")" ]; then
    unzip -qo -p "$f" classes.jar > $T/test.jar && (cd $T/test-classes && unzip -qo ../test.jar)
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$extra" \
  -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=the.catholic.bible.offline
PROPS
