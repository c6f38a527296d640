#!/bin/bash
# Fetches the Android libraries named in tools/android-libs.txt (group artifact version [jar|test]),
# unpacks their classes into target/classes (test ones into target/test-classes), makes R with
# Debian's aapt (apt-get install aapt android-framework-res) and the libraries' own R classes, and
# writes Robolectric's test_config.properties. Maven runs it in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
M2=${M2:-$HOME/.m2/repository}
REPO=https://repo.maven.apache.org/maven2
T=target/android
rm -rf $T target/generated-sources/r
mkdir -p $T/aar $T/ids/values target/classes target/test-classes/com/android/tools target/generated-sources/r
res=()
while read -r g a v kind; do
  ext=aar; [ "$kind" = jar ] && ext=jar
  p=${g//.//}/$a/$v/$a-$v.$ext; f=$M2/$p
  if [ ! -f "$f" ]; then mkdir -p "$(dirname "$f")"; curl -sfL --retry 3 -o "$f.part" "$REPO/$p"; mv "$f.part" "$f"; fi
  out=target/classes; [ "$kind" = test ] && out=target/test-classes
  if [ $ext = jar ]; then unzip -qo "$f" -d $out; continue; fi
  d=$T/aar/$a; unzip -qo "$f" -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  if [ -d $d/res ] && [ "$kind" != test ]; then
    # aapt 1 reads neither <id name=".."/> in values nor format= on an android: attr of a styleable.
    find $d/res -path '*/values*' -name '*.xml' -exec perl -pi -e \
      's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g' {} +
    res+=(-S $d/res)
  fi
done < tools/android-libs.txt
# Every @+id/ declared up front, so that aapt resolves forward @id/ references in library layouts.
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res $T/aar/*/res | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > $T/ids/values/ids.xml
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -S $T/ids -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package com.welmenex.filmaa \
  --extra-packages com.wang.avi -J target/generated-sources/r --output-text-symbols $T -F $T/resources.ap_
python3 tools/rgen.py $T/R.txt $T/aar target/generated-sources/r
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.welmenex.filmaa
PROPS
