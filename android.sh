#!/usr/bin/env bash
# The Android part of the build, run by Maven (pom.xml) with the AARs it resolved, ':'-separated:
# unpacks each AAR and puts its classes in target/classes, has Debian's aapt make R and
# target/resources.ap_ from the app's res and the AARs' res, and tells Robolectric where they are.
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=() pkgs=()
IFS=: read -ra aars <<< "$1"
for a in "${aars[@]}"; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/MANIFEST.MF'
  done
  if [ -d "$d/res" ]; then
    # aapt v1 knows neither the <id name=".."/> shorthand nor android:lStar (API 31).
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name=#<item type="id" name=#g' -e '/<attr name="android:lStar"/d' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
# androidx.core still reads ColorStateListItem_android_lStar: alias it to the app's lStar.
find $t/generated-sources/r -name R.java -exec sed -i \
  's/\( int ColorStateListItem\)_lStar\( *= *[0-9]*;\)/&\n    public static final\1_android_lStar\2/' {} +
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.pelvenor.bts
EOF
