#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class path, links the resources with aapt (R.java and target/resources.ap_) and
# writes the file through which Robolectric finds them.
set -euo pipefail
out=target
aars=$out/aars
rdir=$out/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$rdir" "$out/classes" "$out/test-classes/com/android/tools"
res=()
for a in "$aars"/*.aar; do
  d="${a%.aar}"
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    # androidx.test's monitor belongs to the tests alone
    case "$d" in *monitor|*espresso-idling-resource) dest="$out/test-classes" ;; *) dest="$out/classes" ;; esac
    unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*'
  fi
  if [ -d "$d/res" ]; then
    # Debian's aapt rejects <id name="x"/>; it reads the same as <item type="id" name="x"/>
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$rdir" -F "$out/resources.ap_" \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:com.makeramen.roundedimageview
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.dranodor.ypyt\n' \
  "$PWD/$out/resources.ap_" "$PWD/AndroidManifest.xml" "$PWD/src/main/assets" \
  > "$out/test-classes/com/android/tools/test_config.properties"
