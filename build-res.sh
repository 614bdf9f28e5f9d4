#!/bin/bash
# Unpacks the AndroidX AARs that Maven lists (target/aars.txt, target/test-aars.txt): their classes
# go to target/classes (test-only ones to target/test-classes), their resources are linked with the
# app's by Debian's aapt into R.java for every package and into target/resources.ap_ for Robolectric.
set -e
cd target
rm -rf aar && mkdir -p aar classes test-classes generated-sources/r
res=() pkgs=com.priderix.mutils:com.applovin.sdk
for list in aars test-aars; do
  out=classes; [ $list = test-aars ] && out=test-classes
  for a in $(tr ':' ' ' < $list.txt); do
    d=aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
    [ $list = aars ] && [ -d "$d/res" ] || continue
    # aapt 1 takes no <id> tag in values, and knows no android:lStar (API 31).
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  done
done
aapt package -f -m --auto-add-overlay --no-crunch -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  -J generated-sources/r --extra-packages "$pkgs" -F resources.ap_
