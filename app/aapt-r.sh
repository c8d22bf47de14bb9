#!/bin/bash
# Builds R.java for the app, for com.mellavel.toothbrush2 and for each library that carries resources,
# and the resources apk that Robolectric loads (target/resources.ap_), with Debian's aapt.
# Usage: aapt-r.sh <repository root> <app/target> <framework-res.apk>
set -euo pipefail
root=$1; out=$2; framework=$3
rm -rf "$out/aar-res" "$out/generated-sources/r"
mkdir -p "$out/aar-res" "$out/generated-sources/r"
libs=(); pkgs=com.mellavel.toothbrush2
for d in "$root"/android-deps/target/aar/*/; do
    n=$(basename "$d")
    [ -s "$d/R.txt" ] && [ -d "$d/res" ] || continue
    cp -r "$d/res" "$out/aar-res/$n"
    # Debian's aapt reads neither <id name=.../> nor android:lStar (API 31), nor a format given again
    # to a framework attribute.
    find "$out/aar-res/$n" -name '*.xml' -exec sed -i -E 's#<id name=("[^"]*") */>#<item type="id" name=\1/>#g;
        s#<attr format="[^"]*" name="android:#<attr name="android:#g; /android:lStar/d' {} +
    libs+=(-S "$out/aar-res/$n")
    pkgs+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${libs[@]}" \
    "${assets[@]}" -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$pkgs"
