#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in target/aar (Maven puts none on a class path),
# makes R with aapt, and tells Robolectric where the app's resources are.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-x
mkdir -p aar-x classes test-classes/com/android/tools generated-sources/r
res=() pkgs=()
for aar in aar/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "aar-x/$name"
  out=classes
  [[ $name == androidx.test.* ]] && out=test-classes
  [ -f "aar-x/$name/classes.jar" ] && unzip -qo "aar-x/$name/classes.jar" -d "$out"
  [ -n "$(ls -A "aar-x/$name/res" 2>/dev/null)" ] && res+=(-S "aar-x/$name/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar-x/$name/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  -J generated-sources/r --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=pro.cymevio\n' \
  "$PWD/resources.ap_" "$(cd .. && pwd)/src/main/AndroidManifest.xml" \
  > test-classes/com/android/tools/test_config.properties
