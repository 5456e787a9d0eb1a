#!/bin/bash
# Does what the Android build tools would for this app under plain Maven: builds the database
# asset from its SQL, unpacks the AARs (classes into the class folder), makes R for the app and
# for each AAR with Debian's aapt, packs resources and assets, and points Robolectric at them.
# Arguments: the build directory, and the framework-res.apk that aapt compiles against.
set -e
T=$1; FW=$2; B=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$T/assets/databases" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
rm -f "$T/assets/databases/aeropedia.sqlite"
sqlite3 "$T/assets/databases/aeropedia.sqlite" < "$B/src/main/sql/aeropedia.sql"
RES=(); PKGS=()
for aar in "$T"/aars/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" \
  -A "$T/assets" -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.elrimex.aeropedia
PROPS
