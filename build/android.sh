#!/usr/bin/env bash
# Run by Maven (generate-sources). Maven puts no AAR on a class path, so this unpacks the AARs that
# maven-dependency-plugin copied, gathers their classes, and runs Debian's aapt over the app's
# resources and theirs: R.java, the resource package and Robolectric's test_config.properties.
# $1 = the work folder (target/android).
set -euo pipefail
out=$1
app=$(pwd)
rm -rf "$out/unpacked" "$out/aar-classes" "$out/test-aar-classes" "$out/r" "$out/test-config"
mkdir -p "$out/unpacked" "$out/aar-classes" "$out/test-aar-classes" "$out/r" "$out/test-config/com/android/tools"

# unpack DIR_OF_AARS CLASSES_DIR: every classes.jar and libs/*.jar goes into CLASSES_DIR
unpack() {
  local aar name
  for aar in "$1"/*.aar; do
    [[ -e $aar ]] || continue
    name=$(basename "$aar" .aar)
    [[ -d $out/unpacked/$name ]] && continue
    mkdir -p "$out/unpacked/$name"
    (cd "$out/unpacked/$name" && jar xf "$aar")
    for j in "$out/unpacked/$name/classes.jar" "$out/unpacked/$name"/libs/*.jar; do
      [[ -e $j ]] && (cd "$2" && jar xf "$j")
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
unpack "$out/aars" "$out/aar-classes"
unpack "$out/test-aars" "$out/test-aar-classes"

res_args=() packages=()
for dir in "$out"/unpacked/*/; do
  if [[ -d $dir/res && -n $(ls -A "$dir/res") ]]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
  -M "$app/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$app/src/main/res" "${res_args[@]}" \
  -A "$app/src/main/assets" \
  --extra-packages "$extra" \
  -J "$out/r" -F "$out/resources.ap_"

cat > "$out/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$app/src/main/AndroidManifest.xml
android_merged_assets=$app/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.rentevan.rotator
EOF
