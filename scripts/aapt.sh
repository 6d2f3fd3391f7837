#!/usr/bin/env bash
# Unpacks the AAR dependencies that maven-dependency-plugin copied into TARGET/aar/{main,all}, puts their
# classes on the class path (main ones into TARGET/classes, test-only ones into TARGET/test-classes), and runs
# Debian's aapt on the app's and the libraries' res to make the R classes and TARGET/resources.ap_.
set -euo pipefail
target=${1:?usage: aapt.sh TARGET_DIR}
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar/unpacked"

res_args=()
for aar in "$target"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/unpacked/$name"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
    fi
    if [ -f "$target/aar/main/$name.aar" ]; then
        out="$target/classes"
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    else
        out="$target/test-classes"
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.coordinatorlayout:androidx.core:com.google.android.material:androidx.recyclerview:androidx.swiperefreshlayout:androidx.transition:androidx.viewpager2
