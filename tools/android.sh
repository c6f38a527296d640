#!/bin/bash
# Has Maven fetch the Android libraries named in tools/android-libs.txt (group artifact version
# [jar|test]) into its local repository (argument 1; argument 2 "true" = offline), unpacks their
# classes into target/classes (test ones into target/test-classes), makes R with Debian's aapt
# (apt-get install aapt android-framework-res) and the libraries' own R classes, and writes
# Robolectric's test_config.properties. Maven runs it in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
M2=${1:-$HOME/.m2/repository}
T=target/android
rm -rf $T target/generated-sources/r
mkdir -p $T/aar $T/ids/values target/classes target/test-classes/com/android/tools target/generated-sources/r
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>a</groupId><artifactId>a</artifactId><version>1</version><dependencies>'
  sed -E '/ jar$/!s/ *(test)?$/ aar/; s#(.*) (.*) (.*) (.*)#<dependency><groupId>\1</groupId><artifactId>\2</artifactId><version>\3</version><type>\4</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>#' tools/android-libs.txt
  echo '</dependencies></project>'; } > $T/pom.xml
mvn -B -q -f $T $([ "${2-}" = true ] && echo -o) -Dmaven.repo.local="$M2" dependency:resolve
res=()
while read -r g a v kind; do
  ext=aar; [ "$kind" = jar ] && ext=jar
  f=$M2/${g//.//}/$a/$v/$a-$v.$ext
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
  -J target/generated-sources/r --output-text-symbols $T -F $T/resources.ap_
python3 tools/rgen.py $T/R.txt $T/aar target/generated-sources/r
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.welmenex.filmaa
PROPS
