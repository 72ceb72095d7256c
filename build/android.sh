#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# classpath (target/classes), and runs Debian's aapt over the app's and the libraries' resources:
# R sources go to target/generated-sources/r, the packaged resources to target/resources.ap_.
set -euo pipefail
pkg="$1"
cd "$(dirname "$0")/.."
base="$PWD"
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

resdirs=()
for aar in "$target"/aars/*/*.aar; do
    dir="$target/unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
        done
        if [ -d "$dir/res" ]; then
            # aapt v1 syntax: <id name=…>, format on android: attrs, and @id/ references outside values
            find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
                -e 's/<id name=/<item type="id" name=/g' \
                -e 's/\(<attr[^>]*name="android:[^"]*"[^>]*\) format="[^"]*"/\1/g' \
                -e 's/\(<attr[^>]*\) format="[^"]*"\([^>]*name="android:[^"]*"\)/\1\2/g' {} +
            find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
        fi
    fi
    [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
done
rm -f "$target"/classes/R.class
# Robolectric's androidx.test AARs: classes only, for the tests
for aar in "$target"/test-aars/*.aar; do
    unzip -q -o -p "$aar" classes.jar > "$target/test.jar" && unzip -q -o "$target/test.jar" -d "$target/test-classes"
done
rm -f "$target/test.jar"

extra=androidx.appcompat:androidx.appcompat.resources:androidx.constraintlayout.widget:androidx.coordinatorlayout
extra=$extra:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.navigation
extra=$extra:androidx.navigation.common:androidx.navigation.fragment:androidx.recyclerview:androidx.savedstate
extra=$extra:androidx.transition:androidx.viewpager2:com.auth0.android.auth0:com.google.android.gms.base
extra=$extra:com.google.android.gms.common:com.google.android.material:com.google.zxing.client.android

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${resdirs[@]}" -A src/main/assets --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
PROPS
