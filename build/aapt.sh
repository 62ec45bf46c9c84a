#!/bin/bash
# Unpacks the AARs that Maven copied to <build dir>/aar and aar-test: their classes go into
# classes (test ones into test-classes), as an APK build merges them. Then aapt links
# src/main/res with the AARs' res: R classes for the app and each library package, and the resource
# apk that Robolectric loads through test_config.properties.
set -euo pipefail
T=${1:-target}; mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
res=(-S src/main/res); pkgs=com.tutk.SmartHome
[ -d src/main/assets ] && res+=(-A src/main/assets) # assets (timeZone.csv) go into the resource apk
unpack() { # aar dir, classes dir
  for a in $1/*.aar; do
    [ -e "$a" ] || continue
    d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $2
    if [ -d $d/res ]; then
      # aapt reads ids declared as <item type="id">, not the newer <id> tag
      sed -i 's/<id name=/<item type="id" name=/' $d/res/values/values.xml 2>/dev/null || true
      res+=(-S $d/res)
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
      [ -n "$p" ] && pkgs+=":$p"
    fi
  done
}
unpack $T/aar $T/classes
unpack $T/aar-test $T/test-classes
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  "${res[@]}" -I ${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk} --extra-packages $pkgs \
  -F $T/resources.ap_
case $T in /*) A=$T ;; *) A=$PWD/$T ;; esac
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$A/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.lormeto.SmartHome
P
