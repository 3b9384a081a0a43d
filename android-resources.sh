#!/usr/bin/env bash
# Run by Maven at generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs
# that the dependency plugin copied to target/aar (and target/aar-test), puts their classes.jar on
# the main (and test) class path, and runs aapt once over the app's res and the libraries' res, so
# that R.java and the resource APK that Robolectric loads have the same ids.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=()
unpack() {   # $1 = AAR, $2 = where its classes go
    local d=${1%.aar}
    rm -rf "$d"
    unzip -q -o "$1" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d "$2"
    return 0
}
for aar in $T/aar/*.aar; do
    unpack "$aar" $T/classes
    [ -d "${aar%.aar}/res" ] && res+=(-S "${aar%.aar}/res")
done
for aar in $T/aar-test/*.aar; do
    unpack "$aar" $T/test-classes
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages android.support.v7.appcompat:android.support.compat -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.talsavel.flashnotification
EOF
