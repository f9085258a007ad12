#!/bin/sh -e
# Run by Maven (exec-maven-plugin, generate-sources) after dependency:copy-dependencies put every AAR
# (all scopes, transitive) and the OpenCV jar in target/aar/. Needs: unzip, aapt, android-framework-res.
cd target && mkdir -p classes r natives
if [ ! -f aar/.unpacked ]; then
  for a in aar/*.aar; do rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; done
  # aapt1 rejects aapt2-isms found in AARs: <id name=..>, format= on redeclared android: attrs, forward @id/ refs
  sed -i -e 's#<id name=#<item type="id" name=#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' aar/*/res/values*/*.xml
  sed -i 's#"@id/#"@+id/#g' aar/*/res/layout*/*.xml
  touch aar/.unpacked
fi
# AAR classes.jar + libs/*.jar -> target/classes (so javac, test-compile and surefire all see them)
if [ ! -f classes/.unpacked ]; then
  for j in aar/*/classes.jar aar/*/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d classes; fi; done
  touch classes/.unpacked
fi
# R.java for the app and every AAR package + resources.apk for Robolectric
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res $(for r in aar/*/res; do echo "-S $r"; done) \
  -A ../src/main/assets \
  --extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | sort -u | paste -sd: -)" \
  -J r -F resources.apk
# OpenCV native lib for this machine's arch, renamed for System.loadLibrary("opencv_java4")
[ -s natives/libopencv_java4.so ] || unzip -p aar/opencv-*.jar "nu/pattern/opencv/linux/$(uname -m | sed 's/aarch64/ARMv8/')/*.so" > natives/libopencv_java4.so
