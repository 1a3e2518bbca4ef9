#!/bin/bash
# Run by Maven at generate-sources. Unpacks the AARs and jars that maven-dependency-plugin copied into
# target/android/{main,test} into target/classes and target/test-classes, then packages src/main/res with the
# AARs' resources using Debian's aapt into target/resources.ap_ (read by Robolectric), with the R classes of the
# library packages in target/generated-sources/aapt. The app's R is the committed R.java; its ids are checked.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target A=target/android FW=/usr/share/android-framework-res/framework-res.apk
res=() pkgs=()
mkdir -p $T/classes $T/test-classes $T/generated-sources/aapt $A/x $A/r
for f in $A/main/* $A/test/*; do
    out=$T/classes; [[ $f == $A/test/* ]] && out=$T/test-classes
    n=$(basename "$f") d=$A/x/${n%.*}
    case $f in
    *.jar) unzip -qo "$f" -d $out -x 'META-INF/MANIFEST.MF' ;;
    *.aar)
        rm -rf $d && unzip -qo "$f" -d $d
        for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/MANIFEST.MF'; done
        if [[ $out == $T/classes && -d $d/res ]]; then
            # aapt v1 knows neither aapt2's <id name=".."/> nor API 31's android:lStar
            find $d/res -path '*values*' -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
            res+=(-S $d/res)
            [ -s $d/R.txt ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)")
        fi ;;
    esac
done
# framework-res.apk is API 29: attributes newer than that are left out of aapt's copy of the manifest
sed 's/android:dataExtractionRules="[^"]*"//' src/main/AndroidManifest.xml > $A/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --no-crunch -M $A/AndroidManifest.xml -I $FW -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/aapt --output-text-symbols $A/r -F $T/resources.ap_
rm -f $T/generated-sources/aapt/com/zenritec/zodiac/R.java
awk '/ class [a-z]+ /{t=$5} / int .* = 0x/{sub(";", "", $6); print "int", t, $4, $6}' src/main/java/com/zenritec/zodiac/R.java |
    while read -r line; do grep -qxF "$line" $A/r/R.txt || { echo "R.java differs from aapt: $line" >&2; exit 1; }; done
