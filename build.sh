#!/usr/bin/env bash
# Builds the app and runs its tests: `bash build.sh` (any arguments go to Maven, default: test).
# Maven can't put an AAR on a class path, so this first copies the support library's AARs
# (the pom's execution "aars"), merges their classes.jar into target/support.jar, and makes R
# (for com.quavoza and android.support.v7.recyclerview) and the resource package with Debian's aapt.
set -e
cd "$(dirname "$0")"
mvn -q dependency:copy@aars
A=target/aars
rm -rf target/support-classes && mkdir -p target/support-classes target/generated-sources/r
for f in $A/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  unzip -qo "$d/classes.jar" -d target/support-classes -x 'META-INF/*'
done
jar cf target/support.jar -C target/support-classes .
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -S $A/recyclerview-v7-28.0.0/res --extra-packages android.support.v7.recyclerview \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
mvn -q "${@:-test}"
