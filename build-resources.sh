#!/bin/sh
# Unpacks the AAR dependencies (classes and resources), then runs Debian's aapt to make R for the app and
# every library package, and the resource apk that Robolectric reads. Called by Maven (generate-sources).
set -e
target=$1
base=$(cd "$(dirname "$0")" && pwd)
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res="-S $base/src/main/res"
packages=""
n=0
unpack() { # list file, classes folder
  [ -s "$1" ] || return 0
  for aar in $(tr ':' ' ' < "$1"); do
    n=$((n + 1))
    dir="$target/aar/$n"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -d "$2"
    done
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    if [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      packages="$packages $pkg"
    fi
  done
}
unpack "$target/aar-compile.txt" "$target/classes"
unpack "$target/aar-test.txt" "$target/test-classes"
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"
assets=""
[ -d "$base/src/main/assets" ] && assets="-A $base/src/main/assets"
extra=$(echo $packages | tr ' ' '\n' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  $res $assets --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
