#!/bin/sh
# Puts the AARs' classes on the class paths and makes R (the app's and each AAR package's) and the
# resources package that Robolectric loads, with Debian's aapt. Maven runs it from the project folder.
set -e
cd "$(dirname "$0")/.."
out=target
rm -rf $out/aar-res $out/generated-sources/r
mkdir -p $out/classes $out/test-classes $out/aar-res $out/generated-sources/r
packages=""
resdirs=""
for scope in compile test; do
    [ "$scope" = compile ] && classes=$out/classes || classes=$out/test-classes
    for aar in $out/aar/$scope/*.aar; do
        [ -f "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir=$out/aar-res/$name
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $classes
        [ "$scope" = compile ] || continue
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages${packages:+:}$package"
        [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ] && resdirs="$resdirs -S $dir/res"
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $resdirs \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J $out/generated-sources/r -F $out/resources.ap_
