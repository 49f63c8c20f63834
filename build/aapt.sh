#!/usr/bin/env bash
# Puts every AAR's classes on the class paths (main AARs into target/classes, test-only ones into
# target/test-classes) and compiles the app's resources with those of the AARs through Debian's
# aapt: R for the app, for every AAR package and for com.viewpagerindicator, the resource package
# and Robolectric's test_config.properties. Skipped while its inputs are unchanged.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
stamp=$T/aapt.stamp
if [ -f $stamp ] && [ -z "$(find pom.xml build src/main/AndroidManifest.xml src/main/res src/main/assets $T/aars -newer $stamp | head -1)" ]; then
    exit 0
fi
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=()
pkgs=(com.viewpagerindicator)
for aar in $T/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    unzip -qo "$aar" -d "$dir"
    out=$T/test-classes
    [ -f "$T/aars/main/$name.aar" ] && out=$T/classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ $out = $T/classes ] || continue
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    # aapt v1 rejects the androidx resources next to their support twins: their R comes from the twins.
    if [[ $name != androidx.* && -d $dir/res ]]; then
        res+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.lorlavan.quavalia
PROPS
touch $stamp
