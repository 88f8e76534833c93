#!/bin/bash
# Run by Maven in generate-sources (see pom.xml): unpacks the AARs that the dependency plugin copied
# into TARGET/aar onto the class paths, then makes R and the resource apk with Debian's aapt, and
# the test_config.properties through which Robolectric finds them.
set -euo pipefail
T=$(realpath -m "${1:-target}")
FW=/usr/share/android-framework-res/framework-res.apk
PACKAGES=android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout:android.support.transition:android.support.v7.cardview:com.github.clans.fab
RES=()

# unpack SCOPE CLASSES_DIR: every AAR of that scope, its classes.jar and libs/*.jar into CLASSES_DIR
unpack() {
    mkdir -p "$2"
    for aar in "$T/aar/$1"/*.aar; do
        [ -f "$aar" ] || continue
        local d="$T/aar/unpacked/$(basename "$aar" .aar)"
        if [ ! -d "$d" ]; then
            mkdir -p "$d"
            unzip -qo "$aar" -d "$d"
        fi
        if [ ! -f "$2/.unpacked" ]; then
            for jar in "$d/classes.jar" "$d"/libs/*.jar; do
                [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
            done
        fi
        if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            RES+=(-S "$d/res")
        fi
    done
    touch "$2/.unpacked"
}

unpack main "$T/classes"
unpack test "$T/test-classes"

mkdir -p "$T/generated-sources/r"
# The app's own resources first: the libraries' come after as overlays.
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$FW" \
    -S src/main/res "${RES[@]}" \
    --custom-package com.zenlato --extra-packages "$PACKAGES" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_resource_apk=$T/resources.ap_
android_custom_package=com.zenlato
PROPS
