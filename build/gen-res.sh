#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, then links the app's and the unpacked AARs' resources with Debian's aapt: writes R.java for the app
# and every library package, and the binary resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
res=() pkgs=()
for a in target/aar/*.aar; do
  [ -d "${a%.aar}" ] && continue
  python3 -m zipfile -e "$a" "${a%.aar}"
  # aapt1 knows ids only in the long form, and its framework lacks the newer android:lStar
  [ -d "${a%.aar}/res/values" ] && sed -i -e 's/<id name=/<item type="id" name=/' -e 's|<attr name="android:lStar"/>||' "${a%.aar}"/res/values/*.xml
done
for d in target/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
rm -rf target/generated-sources/r && mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
