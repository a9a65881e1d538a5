#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar/{main,test}: their classes go into
# target/classes (test ones into target/test-classes) and their res/ into aapt, which makes R
# for the app and each library package, and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res_args=()
packages=""
for scope in main test; do
    out="$t/classes"; [ "$scope" = test ] && out="$t/test-classes"
    for aar in "$t/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$t/aar/$scope-unpacked/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
            done
        fi
        if [ "$scope" = main ] && [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
        fi
        if [ "$scope" = main ] && [ -s "$dir/R.txt" ]; then
            packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
        fi
    done
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -A src/main/assets -S src/main/res "${res_args[@]}" \
    --extra-packages "${packages#:}" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
echo "android_resource_apk=$(pwd)/$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
