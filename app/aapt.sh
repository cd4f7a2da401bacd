#!/usr/bin/env bash
# Links the app's resources with every library AAR's resources (Debian's aapt): writes target/resources.ap_,
# which Robolectric reads, and the libraries' R classes into target/generated-sources/r. The app's own R class
# is the committed src/main/java/com/obnofen/app/R.java; res/values/public.xml pins its ids.
set -euo pipefail
cd "$(dirname "$0")"
t=target
gen=$t/generated-sources/r
mkdir -p "$t/aapt" "$gen"
# Debian's framework-res lacks android:lStar (androidx.core): link against android-all 14's resource table.
if [ ! -f "$t/aapt/android.apk" ]; then
  (cd "$t/aapt" && rm -rf fw && mkdir fw && cd fw && unzip -q ../android-all-14.jar resources.arsc AndroidManifest.xml \
    && zip -q -0 ../android.apk resources.arsc AndroidManifest.xml)
fi
args=()
pkgs=()
for dir in ../libs/target/aar/*/; do
  res="$dir/res"
  [ -d "$res" ] && [ -n "$(ls -A "$res")" ] || continue
  fixed="$dir/res-aapt"
  if [ ! -d "$fixed" ]; then
    cp -r "$res" "$fixed.tmp"
    # aapt reads no aapt2 shorthand <id name="x"/>.
    { grep -rl "<id name=" "$fixed.tmp" || true; } | xargs -r sed -i -E 's|<id name="([^"]+)"\s*/>|<item type="id" name="\1"/>|g'
    mv "$fixed.tmp" "$fixed"
  fi
  args+=(-S "$fixed")
done
for dir in ../libs/target/aar/*/; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$t/aapt/assets"
# The app's assets (the shared design fonts under composeResources/) are Robolectric's merged assets.
cp -r ../src/main/assets/. "$t/aapt/assets/"
rm -rf "$gen.tmp"; mkdir -p "$gen.tmp"
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res -A ../src/main/assets "${args[@]}" \
  -I "$t/aapt/android.apk" -J "$gen.tmp" --extra-packages "$extra" -F "$t/resources.ap_"
rm -f "$gen.tmp/com/obnofen/app/R.java"
rm -rf "$gen"; mv "$gen.tmp" "$gen"
