#!/bin/bash
# Unpacks the AAR dependencies and generates R with Debian's aapt (run by Maven in generate-sources).
set -e
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES_ARGS=()
PKGS=()
unpack() { # $1 = aar file, $2 = classes dir
    local d=$T/aar/$(basename "$1" .aar)
    mkdir -p "$d"
    unzip -q -o "$1" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
    fi
    for j in "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -q -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
    done
    if [ "$2" != "$T/classes" ]; then return 0; fi
    if [ -d "$d/res" ]; then
        for f in "$d"/res/values*/*.xml; do
            if [ -f "$f" ]; then sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$f"; fi
        done
        RES_ARGS+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
}
for a in $T/aar-files/*.aar; do
    if [ -f "$a" ]; then unpack "$a" $T/classes; fi
done
for a in $T/test-aar-files/*.aar; do
    if [ -f "$a" ]; then unpack "$a" $T/test-classes; fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
# The AARs' assets (pdfbox-android's fonts) and the app's own, which win, go into one folder.
rm -rf $T/assets
mkdir -p $T/assets
for a in $T/aar/*/assets src/main/assets; do
    if [ -d "$a" ]; then cp -r "$a"/. $T/assets/; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -S src/main/res "${RES_ARGS[@]}" -A $T/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_
# The project keeps its own Manifest.java; drop aapt's copy of it.
rm -f $T/generated-sources/r/com/prirero/android/Manifest.java
