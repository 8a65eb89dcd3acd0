#!/usr/bin/env bash
# Run by the pom in generate-sources: unpacks the AARs that Maven copied (it puts no .aar on a
# classpath), puts their classes into target/classes, and makes R.java and the compiled resources
# with Debian's aapt, for the app's package and for each AAR's own package.
# Usage: aars.sh PROJECT_DIR TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
project=$1 target=$2 framework=$3
res=() packages=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
# The androidx twins' classes, relocated by the pom's jarjar step.
for aar in "$target"/twins/*.aar; do
    unzip -p "$aar" classes.jar > "${aar%.aar}-classes.jar"
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$project/src/main/AndroidManifest.xml" -S "$project/src/main/res" "${res[@]}" \
    -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.apk"
# Robolectric reads the app's manifest and resources from here.
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<END
android_merged_manifest=$project/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=ac.moore.coupon
END
