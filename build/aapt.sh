#!/usr/bin/env bash
# Runs in Maven's generate-sources (see pom.xml): unpacks the AAR and apklib libraries, puts the AARs'
# classes where javac and the tests see them, and makes R (app and library packages), the resource
# apk and the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/lib $T/generated-sources/r
mkdir -p $T/lib $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=()
for f in $T/aar/*.aar $T/aar/*.apklib $T/aar-test/*.aar; do
  [ -e "$f" ] || continue
  d=$T/lib/$(basename "$f")
  unzip -q -o "$f" -d "$d"
  case "$f" in
    $T/aar-test/*) unzip -q -o "$d/classes.jar" -d $T/test-classes; continue ;;
    *.aar) unzip -q -o "$d/classes.jar" -d $T/classes ;;
  esac
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
done
# The apklib's IcsLinearLayout hides a method that LinearLayout has made protected since API 29.
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
  $T/lib/com.viewpagerindicator.library-2.4.1.apklib/src/com/viewpagerindicator/IcsLinearLayout.java
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$extra" "${assets[@]}" -I "$FRAMEWORK" -F $T/resources.ap_
# The first commit holds com.pelvibex.like.Manifest itself.
rm -f $T/generated-sources/r/com/pelvibex/like/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.pelvibex.like
PROPS
