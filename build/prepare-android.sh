#!/usr/bin/env bash
# Unpacks the AARs Maven resolved (target/aars.txt), puts their classes on the class path,
# compiles the resources with aapt into R and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aars $T/generated-sources/r
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r $T/robolectric-config/com/android/tools
res_args=()
packages="de.daltalix.lib:de.daltalix.android.qdslib"
grep ':aar:' $T/aars.txt | sed 's/ -- .*//' | while read -r line; do echo "$line"; done > $T/aars.lst
while read -r line; do
  path=${line##*:}
  rest=${line%:*}
  scope=${rest##*:}
  name=$(basename "$path" .aar)
  dir=$T/aars/$name
  unzip -q -o "$path" -d "$dir"
  out=$T/classes
  [ "$scope" = test ] && out=$T/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out" -x "META-INF/*" 2>/dev/null || true
  done
  if [ -d "$dir/res" ] && [ "$scope" != test ]; then
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' {} +
    res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      packages="$packages:$pkg"
    fi
  fi
done < $T/aars.lst
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I $FRAMEWORK -J $T/generated-sources/r \
  --custom-package de.pelsavia.webapp.mainecho --extra-packages "$packages" -F $T/resources.ap_
# de.peltezo.owa.lib.R is a given source file
rm -rf $T/generated-sources/r/de/peltezo
cat > $T/robolectric-config/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=de.pelsavia.webapp.mainecho
EOT
