#!/usr/bin/env bash
# Links the app's and the AARs' resources with aapt: R classes for every package, and the
# resource apk and test_config.properties that Robolectric loads.
set -euo pipefail
root="$(cd "$(dirname "$0")" && pwd)"
libs=$root/android-libs/target/aar
t=$root/app/target
args=(); pkgs=()
for d in "$libs"/*/; do
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M $root/src/main/AndroidManifest.xml -S $root/src/main/res "${args[@]}" \
  -A $root/src/main/assets --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.quasarel.ebc
P
