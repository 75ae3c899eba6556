# Run by the build: unpacks the AAR dependencies into target/classes, makes R for the app, its sample
# screen's package and each AAR's package with Debian's aapt, writes the resource apk that Robolectric
# reads, and turns the AIDL interfaces into Java with Debian's aidl.
set -e
T=target; mkdir -p $T/classes $T/generated-sources/r $T/generated-sources/aidl $T/aar
RES=""; PKGS="com.dh.research.sample.dh.rtspclient"
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); rm -rf $T/aar/$n; mkdir -p $T/aar/$n; (cd $T/aar/$n && unzip -qo ../$n.aar)
  [ -f $T/aar/$n/classes.jar ] && (cd $T/classes && unzip -qo ../aar/$n/classes.jar)
  if [ -d $T/aar/$n/res ]; then RES="$RES -S $T/aar/$n/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$n/AndroidManifest.xml | head -1); [ -n "$p" ] && PKGS="$PKGS:$p"
done
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $PKGS
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.dorrevex.cube\n' $T/resources.ap_ src/main/AndroidManifest.xml > $T/test-classes/com/android/tools/test_config.properties
for f in $(cd src/main/aidl && find . -name '*.aidl'); do aidl --lang=java -Isrc/main/aidl -o$T/generated-sources/aidl src/main/aidl/$f; done
