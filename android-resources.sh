#!/usr/bin/env bash
# Android steps Maven has no plugin for, run by the pom in generate-sources:
# unpacks the AARs and the apklib that maven-dependency-plugin copied, puts their classes on the
# class paths, lets aapt make R (constant ids) and the compiled resources, and writes the
# test_config.properties that Robolectric reads.
# Arguments: the build directory (target) and the framework-res.apk aapt compiles against.
set -e
root=$(cd "$(dirname "$0")" && pwd)
target=$1
framework=$2
unpacked=$target/unpacked
classes=$target/classes
test_classes=$target/test-classes
generated=$target/generated-sources/r
mkdir -p "$unpacked" "$classes" "$test_classes/com/android/tools" "$generated"

for lib in "$target"/android-libs/*; do
  name=$(basename "$lib")
  dir=$unpacked/${name%.*}
  [ -d "$dir" ] || { mkdir -p "$dir"; unzip -qo "$lib" -d "$dir"; }
  case $name in
    androidx.test.*) out=$test_classes ;;
    *) out=$classes ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # Exit code 11: the jar holds nothing but META-INF (support-v4 is only a bundle of others).
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]; fi
  done
done

res=()
for dir in "$unpacked"/*; do
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$root/src/main/res" "${res[@]}" -A "$root/src/main/assets" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:com.handmark.pulltorefresh.library \
  -J "$generated" -F "$target/resources.ap_"
# The committed src/main/java/com/norredor/mobilehall/Manifest.java is the one Manifest class.
rm -f "$generated/com/norredor/mobilehall/Manifest.java"

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.norredor.mobilehall\n' \
  "$root/src/main/AndroidManifest.xml" "$target/resources.ap_" \
  > "$test_classes/com/android/tools/test_config.properties"
