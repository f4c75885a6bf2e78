#!/bin/bash
# Puts each AAR's classes on the class path (main AARs into target/classes, test-only ones into
# target/test-classes) and runs Debian's aapt on the manifest, the assets and every AAR's resources,
# writing the resource apk that Robolectric reads and the R classes of the app and each library.
set -euo pipefail
target=$1 base=$2 framework=$3
work=$target/aar
rm -rf "$work" && mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=() packages=()
for aar in "$target"/aars/*.aar "$target"/aars-test/*.aar; do
  name=$(basename "$aar" .aar)
  [ -d "$work/$name" ] && continue
  dir=$work/$name
  unzip -q -o "$aar" -d "$dir"
  out=$target/classes
  [[ $aar == */aars-test/* ]] && out=$target/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Android 10's aapt knows neither <id name=…/> nor android:lStar.
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's/android:lStar="[^"]*"//g' -e '/<attr name="android:lStar"/d' {} +
    res+=(-S "$dir/res")
  fi
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# WebViewAssetLoader serves /wave/<path> as the asset <path>: the page's folder is the assets' root.
assets=()
[ -d "$base/src/main/assets/wave" ] && assets=(-A "$base/src/main/assets/wave")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$framework" -F "$target/resources.ap_" -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# androidx.core reads the styleable index of android:lStar: give it the one of lStar.
find "$target/generated-sources/r" -name R.java -exec sed -i -E \
  's/^(\s*)public static final int ColorStateListItem_lStar=([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar=\2;/' {} +
